/*
 * Emits three ReviewFilterChip calls into the enclosing FlowRow, each given its filter value, a
 * selected flag, a localized label and the shared onSelectFilter callback.
 */
package com.dorlaren.merchant.ui.reviews

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.merchant.R

// One chip per filter (unanswered, low, newest), the selected one marked from uiState.
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.ReviewFilterChipsContent(
    uiState: ReviewsUiState,
    onSelectFilter: (ReviewFilter) -> Unit,
) {
    // The selected flag is an equality test against uiState.selectedFilter, so at most one chip
    // shows as selected; if selectedFilter matches none of these three, none does.
    ReviewFilterChip(ReviewFilter.UNANSWERED, uiState.selectedFilter == ReviewFilter.UNANSWERED, stringResource(R.string.merchant_reviews_filter_unanswered), onSelectFilter)
    ReviewFilterChip(ReviewFilter.LOW, uiState.selectedFilter == ReviewFilter.LOW, stringResource(R.string.merchant_reviews_filter_low), onSelectFilter)
    ReviewFilterChip(ReviewFilter.NEWEST, uiState.selectedFilter == ReviewFilter.NEWEST, stringResource(R.string.merchant_reviews_filter_newest), onSelectFilter)
}
