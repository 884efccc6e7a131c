package com.dorlaren.merchant.ui.mystore

/**
 * A refused save: the message resource [res], plus the town and [field] to point the operator to.
 */
private data class Refusal(val res: Int, val townId: String?, val field: ServiceTownField?)
