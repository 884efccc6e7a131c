/*
 * Holds one option row, keeping the extra amount as unparsed text that starts at "0".
 */
package com.dorlaren.merchant.data.model

data class PricedOptionRowState(
    val value: String,
    val label: String,
    val extraAmountInput: String = "0",
    val isAvailable: Boolean = true,
)
