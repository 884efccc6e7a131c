/*
 * Turns a complaint category key into the string resource id of a localized label through one
 * fixed table, with a single fallback for keys it lacks.
 */
package com.dorlaren.merchant.ui.complaints

import androidx.annotation.StringRes
import com.dorlaren.merchant.R

/** Maps merchant complaint category keys to localized labels. */
object ComplaintCategoryPresentations {
    private val labels = mapOf(
        "did_not_arrive" to R.string.merchant_complaint_category_did_not_arrive,
        "missing_items" to R.string.merchant_complaint_category_missing_items,
        "quality_issue" to R.string.merchant_complaint_category_quality_issue,
        "unexpected_fee" to R.string.merchant_complaint_category_unexpected_fee,
        "behavior" to R.string.merchant_complaint_category_behavior,
        "other" to R.string.merchant_complaint_category_other,
    )

    /**
     * A key absent from the map, for example "late", gets the same id as "other", so this never
     * returns null.
     */
    @StringRes
    fun labelRes(category: String): Int = labels[category] ?: R.string.merchant_complaint_category_other
}
