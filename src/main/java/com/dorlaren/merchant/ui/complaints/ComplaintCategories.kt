package com.dorlaren.merchant.ui.complaints

/** Category keys a complaint can be filed under. */
val COMPLAINT_CATEGORIES: List<String> = listOf(
    "did_not_arrive",
    "missing_items",
    "quality_issue",
    "unexpected_fee",
    "behavior",
    "other",
)
