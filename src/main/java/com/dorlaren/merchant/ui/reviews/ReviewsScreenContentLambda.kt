package com.dorlaren.merchant.ui.reviews

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer

/**
 * Whole screen content as one Function2. It captures uiState, the snackbar host, every screen
 * callback, and the firstVisible, lastVisible and total numbers.
 */
internal class ReviewsScreenContentLambda(
    val uiState: ReviewsUiState,
    val snackbarHostState: SnackbarHostState,
    val onBack: () -> Unit,
    val onRefresh: () -> Unit,
    val onSelectFilter: (ReviewFilter) -> Unit,
    val onClearFilter: () -> Unit,
    val onReplyTextChange: (String, String) -> Unit,
    val onOpenOrder: (String) -> Unit,
    val onReportSubmit: (String, String) -> Unit,
    val onReportReasonChange: (String) -> Unit,
    val onDismissReport: (String) -> Unit,
    val onEditReply: (String, Boolean) -> Unit,
    val onSubmitReply: (String, String) -> Unit,
    val onRetry: (String) -> Unit,
    val onHelp: (String) -> Unit,
    val onLoadMore: (String) -> Unit,
    val firstVisible: Int,
    val lastVisible: Int,
    val total: Int
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(p1: Composer, p2: Int) {
        // All captured fields are forwarded unchanged and in declared order; the Composer p1 and
        // the Int p2 go last.
        reviewsScreenContentLambda(uiState, snackbarHostState, onBack, onRefresh,
                onSelectFilter, onClearFilter, onReplyTextChange, onOpenOrder,
                onReportSubmit, onReportReasonChange, onDismissReport, onEditReply,
                onSubmitReply, onRetry, onHelp, onLoadMore, firstVisible, lastVisible,
                total, p1, p2)
    }
}
