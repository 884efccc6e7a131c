package com.dorlaren.merchant.ui.reviews

/** Report status values as the server sends them. */
internal const val REPORT_STATUS_KEPT = "kept"
internal const val REPORT_STATUS_PENDING = "pending"
