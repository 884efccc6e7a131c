package com.dorlaren.merchant.ui.reviews

import androidx.compose.runtime.Composable
import com.dorlaren.merchant.data.model.ReviewReplyResponse
import com.dorlaren.merchant.data.model.ReviewResponse

/**
 * Composable content for one review card. It holds every value and callback the card needs, so the
 * whole card can be passed as a single call.
 */
internal class ReviewCardContent(
    val review: ReviewResponse,
    val orderDisplayNumber: String?,
    val replyComposer: ReviewReplyComposer,
    val formatContext: String,
    val onReplyTextChange: (String) -> Unit,
    val onSendReply: () -> Unit,
    val onBeginEditReply: (ReviewReplyResponse) -> Unit,
    val onCancelEditReply: () -> Unit,
    val canReport: Boolean,
    val reportPending: Boolean,
    val reportKept: Boolean,
    val reportReasons: List<String>,
    val reportComposer: ReviewReportComposer?,
    val onBeginReport: () -> Unit,
    val onSelectReportReason: (String) -> Unit,
    val onReportNoteChange: (String) -> Unit,
    val onSendReport: () -> Unit,
    val onCancelReport: () -> Unit,
    val onOpenOrder: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Arguments keep the parameter order of ReviewCard.
        ReviewCard(review, orderDisplayNumber, replyComposer, formatContext,
                onReplyTextChange, onSendReply, onBeginEditReply, onCancelEditReply, canReport,
                reportPending, reportKept, reportReasons, reportComposer, onBeginReport,
                onSelectReportReason, onReportNoteChange, onSendReport, onCancelReport,
                onOpenOrder)
    }
}
