/*
 * Packs everything ReviewsScreenContent needs into one object, so a caller can build it once and
 * later draw the screen with a call that takes no arguments. It keeps no state of its own and adds
 * no logic. It holds the state, the snackbar host and fourteen callbacks.
 */
package com.dorlaren.merchant.ui.reviews

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import com.dorlaren.merchant.data.model.ReviewReplyResponse

/**
 * Whole screen content as one call. It captures the state, the snackbar host and every screen
 * callback.
 */
internal class BoundReviewsScreenContent(
    val state: ReviewsUiState,
    val snackbarHostState: SnackbarHostState,
    val onBack: () -> Unit,
    val onLoadReviews: () -> Unit,
    val onSelectFilter: (ReviewFilter) -> Unit,
    val onLoadMore: () -> Unit,
    val onReplyTextChange: (String, String) -> Unit,
    val onSendReply: (String) -> Unit,
    val onBeginEditReply: (String, ReviewReplyResponse) -> Unit,
    val onCancelEditReply: (String) -> Unit,
    val onBeginReport: (String) -> Unit,
    val onSelectReportReason: (String, String) -> Unit,
    val onReportNoteChange: (String, String) -> Unit,
    val onSendReport: (String) -> Unit,
    val onCancelReport: (String) -> Unit,
    val onOpenOrder: (String) -> Unit,
) {
    /**
     * The fields are vals fixed at construction. A new ReviewsUiState therefore needs a new
     * instance, because invoking an older instance draws the state it captured.
     */
    @Composable
    operator fun invoke() {
        // All captured fields are forwarded unchanged and in declared order.
        ReviewsScreenContent(state, snackbarHostState, onBack, onLoadReviews,
                onSelectFilter, onLoadMore, onReplyTextChange, onSendReply,
                onBeginEditReply, onCancelEditReply, onBeginReport, onSelectReportReason,
                onReportNoteChange, onSendReport, onCancelReport, onOpenOrder)
    }
}
