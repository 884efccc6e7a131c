/*
 * Maps known report reason codes to string resources, so the UI offers only reasons it can label.
 */
package com.dorlaren.merchant.ui.reviews

import com.dorlaren.merchant.R

object ReviewReportReasonPresentations {
    private val labels: Map<String, Int> = mapOf(
        "abuse_or_profanity" to R.string.merchant_reviews_report_reason_abuse_or_profanity,
        "personal_data" to R.string.merchant_reviews_report_reason_personal_data,
        "unrelated_to_order_or_store" to R.string.merchant_reviews_report_reason_unrelated_to_order_or_store,
        "advertising_or_fraud" to R.string.merchant_reviews_report_reason_advertising_or_fraud,
        "conflict_of_interest" to R.string.merchant_reviews_report_reason_conflict_of_interest,
    )

    fun labelRes(reason: String): Int? = labels[reason]

    /**
     * Keeps input order and drops codes without a label, e.g. listOf("personal_data", "x") gives
     * listOf("personal_data").
     */
    fun offered(codes: List<String>): List<String> = codes.filter { it in labels }
}
