package com.dorlaren.merchant.data.model

/** Editable row with a stable [key] and its name/value text. */
data class ExtraSpecRowState(
    val key: Long,
    val name: String = "",
    val value: String = "",
)
