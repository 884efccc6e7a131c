/*
 * Lays the filter chips out in a full-width FlowRow, so chips that don't fit the width wrap to the
 * next line.
 */
package com.dorlaren.merchant.ui.reviews

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dorlaren.core.theme.DorlarenSpacing

// List item laying out the filter chips in a full-width FlowRow.
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LazyItemScope.ReviewFilterRow(
    uiState: ReviewsUiState,
    onSelectFilter: (ReviewFilter) -> Unit,
) {
    // The content lambda supplies the FlowRowScope receiver that ReviewFilterChipsContent
    // requires; DorlarenSpacing.sm spaces chips within a line and also spaces the wrapped lines
    // from each other.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        content = { ReviewFilterChipsContent(uiState, onSelectFilter) },
    )
}
