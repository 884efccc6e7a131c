package com.dorlaren.merchant.data.model

import com.dorlaren.merchant.R

/**
 * Store pause reasons: each pairs a `code` string with a string resource used as its display label.
 */
enum class StorePauseReason(val code: String, val labelRes: Int) {
    /**
     * The code is a separate string from the constant name, so renaming a constant leaves its code
     * unchanged.
     */
    TEMPORARILY_CLOSED("temporarily_closed", R.string.merchant_pause_reason_temporarily_closed),
    MAINTENANCE("maintenance", R.string.merchant_pause_reason_maintenance),
    VACATION("vacation", R.string.merchant_pause_reason_vacation),
}
