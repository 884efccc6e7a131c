/*
 * Maps a complaint outcome string to its label resource.
 */
package com.dorlaren.merchant.ui.complaints

import androidx.annotation.StringRes
import com.dorlaren.merchant.R

object ComplaintOutcomePresentations {
    /**
     * Only the exact string "resolved" gets the resolved label; every other value reads as
     * unresolved.
     */
    @StringRes
    fun labelRes(outcome: String): Int = when (outcome) {
        "resolved" -> R.string.merchant_complaint_outcome_resolved
        else -> R.string.merchant_complaint_outcome_unresolved
    }
}
