package com.dorlaren.merchant.ui.reviews

/**
 * Gives every item a null content type, so all items share one type.
 */
internal object DefaultContentTypeLambda : (Any?) -> Nothing? {
  override fun invoke(p1: Any?): Nothing? = null
}
