/*
 * Holds review reports and reasons, with a non-null note length limit, unlike the nullable one in
 * the response.
 */
package com.dorlaren.merchant.data.model

data class ReviewReportsSnapshot(
    val reports: List<ReviewReportResponse>,
    val reasons: List<String>,
    val noteMaxLength: Int,
)
