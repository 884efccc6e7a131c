package com.dorlaren.merchant.ui.reviews

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// List item showing ReviewsSummaryCard with uiState's ratingAverage and ratingCount.
internal class ReviewsSummaryItem(
    private val uiState: ReviewsUiState,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // The item scope p1 is unused; only the two rating fields are read.
        ReviewsSummaryCard(uiState.ratingAverage, uiState.ratingCount)
    }
}
