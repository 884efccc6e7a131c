/*
 * Choices that ReviewFilters.apply uses to narrow the review list.
 */
package com.dorlaren.merchant.ui.reviews

enum class ReviewFilter {
    NEWEST,
    UNANSWERED,
    LOW,
}
