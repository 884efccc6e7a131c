package com.dorlaren.merchant.ui.reviews

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// List item showing ReviewsSummaryCard with uiState's ratingAverage and ratingCount.
@Composable
internal fun LazyItemScope.ReviewsSummaryHeader(uiState: ReviewsUiState) {
    // The item scope is unused; only the two rating fields are read.
    ReviewsSummaryCard(uiState.ratingAverage, uiState.ratingCount)
}
