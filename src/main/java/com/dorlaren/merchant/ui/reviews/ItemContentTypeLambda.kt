package com.dorlaren.merchant.ui.reviews

internal class ItemContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
  /**
   * Maps an index to that item's content type; the index must be in range.
   */
  override fun invoke(p1: Int): Any? = contentType(items[p1])
}
