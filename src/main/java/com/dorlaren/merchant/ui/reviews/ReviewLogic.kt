package com.dorlaren.merchant.ui.reviews

/**
 * Report status values kept as plain strings, visible only in this file.
 */
private const val REPORT_STATUS_KEPT = "kept"
private const val REPORT_STATUS_PENDING = "pending"
