package com.dorlaren.merchant.ui.reviews

internal class ItemKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
  /**
   * The index must fall within items; an out-of-range index throws.
   */
  override fun invoke(p1: Int): Any = key(items[p1])
}
