/*
 * Holds a field's typed text and its selected values, both empty by default.
 */
package com.dorlaren.merchant.data.model

data class PlainFieldValueState(
    val text: String = "",
    val selectedValues: List<String> = emptyList()
)
