package com.dorlaren.merchant.ui.reviews

import androidx.compose.runtime.Composer
import com.dorlaren.merchant.data.model.ReviewResponse

/**
 * Composable content for one review card. It holds every value and callback the card needs, so the
 * whole card can be passed as a single Function2 of Composer and Int.
 */
internal class ReviewCardLambda(
    val review: ReviewResponse,
    val replyText: String,
    val replyComposer: ReviewReplyComposer,
    val orderDisplayNumber: String,
    val onOpenOrder: (String) -> Unit,
    val onToggleReply: () -> Unit,
    val onSendReply: (String) -> Unit,
    val onCancelReply: () -> Unit,
    val isReplying: Boolean,
    val isPending: Boolean,
    val isSending: Boolean,
    val images: List<*>,
    val reportComposer: ReviewReportComposer,
    val onOpenReport: () -> Unit,
    val onReportReasonChange: (String) -> Unit,
    val onSubmitReport: (String) -> Unit,
    val onDismissReport: () -> Unit,
    val onRetry: () -> Unit,
    val onHelp: () -> Unit,
    val page: Int,
    val pageSize: Int
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(p1: Composer, p2: Int) {
        // Arguments keep the parameter order of reviewCardLambda, with p1 and p2 appended last.
        reviewCardLambda(review, replyText, replyComposer, orderDisplayNumber,
                onOpenOrder, onToggleReply, onSendReply, onCancelReply, isReplying,
                isPending, isSending, images, reportComposer, onOpenReport,
                onReportReasonChange, onSubmitReport, onDismissReport, onRetry,
                onHelp, page, pageSize, p1, p2)
    }
}
