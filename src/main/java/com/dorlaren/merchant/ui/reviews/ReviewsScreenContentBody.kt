/*
 * Renders the reviews screen body from a single ReviewsUiState, picking one of three views: a
 * loading skeleton, an error with retry, or the review list. The list shows a summary header and a
 * filter row, then either an empty message or one card per visible review, and finally a load-more
 * footer while more pages exist. Each card gets its per-review data by looking up the review id in
 * maps held in the state. Each callback is wrapped together with its review, so the card's actions
 * reach the screen-level handlers without the card tracking ids itself.
 */
package com.dorlaren.merchant.ui.reviews

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.SkeletonList
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.ReviewReplyResponse

/** The reviews screen body inside the scaffold padding: a skeleton, the error state, or the review list. */
@Composable
internal fun ReviewsScreenContentBody(
    innerPadding: PaddingValues,
    uiState: ReviewsUiState,
    onRetry: () -> Unit,
    onSelectFilter: (ReviewFilter) -> Unit,
    onReplyTextChange: (String, String) -> Unit,
    onSendReply: (String) -> Unit,
    onBeginEditReply: (String, ReviewReplyResponse) -> Unit,
    onCancelEditReply: (String) -> Unit,
    onBeginReport: (String) -> Unit,
    onSelectReportReason: (String, String) -> Unit,
    onReportNoteChange: (String, String) -> Unit,
    onSendReport: (String) -> Unit,
    onCancelReport: (String) -> Unit,
    onOpenOrder: (String) -> Unit,
    onLoadMore: () -> Unit,
) {
    // The scaffold padding sits on the outer Box, so the skeleton, error and list views all stay
    // clear of the bars.
    Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
        // Loading is checked before failure, so when both flags are set the skeleton is shown
        // rather than the error.
        if (uiState.isLoading) {
            SkeletonList(count = REVIEW_SKELETON_COUNT)
        } else if (uiState.loadFailed) {
            // A server-provided message wins; otherwise the mapped resource, then the generic error.
            val message =
                uiState.errorMessage
                    ?: stringResource(uiState.errorRes ?: R.string.merchant_error_generic)
            ReviewsErrorState(message, onRetry)
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = DorlarenSpacing.lg),
                contentPadding = PaddingValues(top = DorlarenSpacing.sm, bottom = DorlarenSpacing.xxl),
                verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
            ) {
                // The header and filter row are emitted before the empty check, so they stay
                // visible when a filter matches nothing and the user can switch filters again.
                item { ReviewsSummaryHeader(uiState) }
                item { ReviewFilterRow(uiState, onSelectFilter) }
                if (uiState.visibleReviews.isEmpty()) {
                    item { ReviewsEmptyState() }
                } else {
                    // Keying items by review id lets Compose keep each card's state attached to
                    // its review when the list shifts or grows. A review without a reply composer
                    // entry gets a fresh default one, its report composer may be null, and its
                    // order number is null when order_id is missing from the map. The card object
                    // is built first and then invoked with () to emit it.
                    items(uiState.visibleReviews, key = ReviewIdReference) { review ->
                        ReviewCardContent(
                            review,
                            uiState.orderDisplayNumbers[review.order_id],
                            uiState.replyComposers[review.id] ?: ReviewReplyComposer(),
                            uiState.timezone,
                            ReplyTextChangeHandler(onReplyTextChange, review),
                            SendReplyAction(onSendReply, review),
                            BeginEditReplyAction(onBeginEditReply, review),
                            CancelEditReplyAction(onCancelEditReply, review),
                            // Reporting needs both the permission and at least one reason to pick.
                            uiState.canReport && uiState.reportReasons.isNotEmpty(),
                            review.id in uiState.pendingReportReviewIds,
                            review.id in uiState.keptReportReviewIds,
                            uiState.reportReasons,
                            uiState.reportComposers[review.id],
                            BeginReportAction(onBeginReport, review),
                            SelectReportReasonAction(onSelectReportReason, review),
                            ReportNoteChangeAction(onReportNoteChange, review),
                            SendReportAction(onSendReport, review),
                            CancelReportAction(onCancelReport, review),
                            OpenOrderAction(onOpenOrder, review),
                        )()
                    }
                }
                // The footer is checked after the empty-or-cards branch, so it still appears below
                // the empty message while hasMore is true.
                if (uiState.hasMore) {
                    item { LoadMoreFooter(uiState, onLoadMore) }
                }
            }
        }
    }
}

/** Shown in place of the cards when the selected filter leaves no review. */
@Composable
private fun ReviewsEmptyState() {
    // Full width and vertical padding make the empty message take a full row in the column.
    Text(
        text = stringResource(R.string.merchant_reviews_empty),
        modifier = Modifier.fillMaxWidth().padding(vertical = DorlarenSpacing.lg),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
