/*
 * Maps a complaint message's author role to the string resource for its label.
 */
package com.dorlaren.merchant.ui.complaints

import androidx.annotation.StringRes
import com.dorlaren.merchant.R

object ComplaintMessageAuthorPresentations {
    /**
     * Any role not listed, including an empty string, gets the system label.
     */
    @StringRes
    fun labelRes(authorRole: String): Int = when (authorRole) {
        "customer" -> R.string.merchant_complaint_author_customer
        "merchant" -> R.string.merchant_complaint_author_merchant
        "platform_operator" -> R.string.merchant_complaint_author_operator
        else -> R.string.merchant_complaint_author_system
    }
}
