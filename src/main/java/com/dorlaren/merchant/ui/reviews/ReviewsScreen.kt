/*
 * Renders the merchant reviews screen with Jetpack Compose. ReviewsScreen collects ReviewsUiState
 * from the view model, shows transient errors in a snackbar, and passes the state plus view-model
 * method references down to a stateless Scaffold whose body is built by ReviewsScreenContentBody.
 * The screen-level callbacks take a leading String argument, while ReviewCard receives lambdas
 * already bound to one review. Each card picks between a published reply and a reply composer, and
 * between a report status pill, a report panel and a report button, using only the state and flags
 * it is given. Apart from the remembered snackbar host and the cached date label, the UI holds no
 * state of its own.
 */
package com.dorlaren.merchant.ui.reviews

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection

import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.SectionHeading
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.ReviewReplyResponse
import com.dorlaren.merchant.data.model.ReviewResponse
import com.dorlaren.merchant.ui.components.StatusPill
import com.dorlaren.merchant.ui.components.StatusTone

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * ReviewStars always draws this many icons. A rating above it fills every icon, and a rating of
 * zero or less fills none.
 */
private const val MAX_REVIEW_STARS = 5

/**
 * The reply field starts at this many lines and grows up to REPLY_FIELD_MAX_LINES before its
 * content scrolls.
 */
private const val REPLY_FIELD_MIN_LINES = 2

private const val REPLY_FIELD_MAX_LINES = 5

/**
 * These are the line bounds for the optional report note. The note field is shorter than the reply
 * field.
 */
private const val REPORT_NOTE_MIN_LINES = 2

private const val REPORT_NOTE_MAX_LINES = 4

/**
 * This value is internal rather than private, so other files in this module can read it.
 */
internal const val REVIEW_SKELETON_COUNT = 3

/**
 * US symbols keep the decimal separator a period whatever the device locale is. The "0.0" pattern
 * always prints exactly one fraction digit, so 4.26 becomes "4.3" and 5.0 becomes "5.0".
 */
private val averageRatingFormat = DecimalFormat("0.0", DecimalFormatSymbols(Locale.US))

@Composable
fun ReviewsScreen(viewModel: ReviewsViewModel, onBack: () -> Unit, onOpenOrder: (String) -> Unit) {
    // The screen recomposes on every new state the view model emits.
    val uiState by viewModel.uiState.collectAsState()
    // remember keeps one host across recompositions, so a snackbar that is showing is not lost
    // when state changes.
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    // The effect restarts whenever either error field changes, which cancels any snackbar still
    // waiting. A plain message wins over a string resource. showSnackbar suspends until the
    // snackbar is dismissed, so clearError runs only after the user has seen the message. When
    // loadFailed is set, nothing is shown or cleared here.
    LaunchedEffect(uiState.errorMessage, uiState.errorRes) {
        val msg = uiState.errorMessage ?: uiState.errorRes?.let { context.getString(it) }
        if (msg != null && !uiState.loadFailed) {
            snackbarHostState.showSnackbar(msg)
            viewModel.clearError()
        }
    }
    // Each user action is forwarded as a method reference to the view model. The trailing ()
    // invokes the value returned by BoundReviewsScreenContent straight away.
    BoundReviewsScreenContent(
        state = uiState,
        snackbarHostState = snackbarHostState,
        onBack = onBack,
        onLoadReviews = viewModel::loadReviews,
        onSelectFilter = viewModel::selectFilter,
        onLoadMore = viewModel::loadMore,
        onReplyTextChange = viewModel::updateReplyText,
        onSendReply = viewModel::sendReply,
        onBeginEditReply = viewModel::beginEditReply,
        onCancelEditReply = viewModel::cancelEditReply,
        onBeginReport = viewModel::beginReport,
        onSelectReportReason = viewModel::selectReportReason,
        onReportNoteChange = viewModel::updateReportNote,
        onSendReport = viewModel::sendReport,
        onCancelReport = viewModel::cancelReport,
        onOpenOrder = onOpenOrder,
    )()
}

/**
 * This is the stateless form of the screen. Every callback defaults to a no-op and the snackbar
 * host defaults to a fresh remembered one, so a caller can render it from a state alone.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
@Suppress("LongMethod", "LongParameterList")
fun ReviewsScreenContent(
    state: ReviewsUiState,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    onBack: () -> Unit = {},
    onLoadReviews: () -> Unit = {},
    onSelectFilter: (ReviewFilter) -> Unit = {},
    onLoadMore: () -> Unit = {},
    onReplyTextChange: (String, String) -> Unit = { _, _ -> },
    onSendReply: (String) -> Unit = {},
    onBeginEditReply: (String, ReviewReplyResponse) -> Unit = { _, _ -> },
    onCancelEditReply: (String) -> Unit = {},
    onBeginReport: (String) -> Unit = {},
    onSelectReportReason: (String, String) -> Unit = { _, _ -> },
    onReportNoteChange: (String, String) -> Unit = { _, _ -> },
    onSendReport: (String) -> Unit = {},
    onCancelReport: (String) -> Unit = {},
    onOpenOrder: (String) -> Unit = {},
) {
    // The body's arguments are positional and must follow ReviewsScreenContentBody's parameter
    // order, in which onLoadMore comes last. Reordering them would silently wire the wrong action,
    // wherever two callbacks share a type.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { ReviewsTitle() },
                navigationIcon = { ReviewsNavigationIcon(onBack) },
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        content = { paddingValues ->
            ReviewsScreenContentBody(
                paddingValues,
                state,
                onLoadReviews,
                onSelectFilter,
                onReplyTextChange,
                onSendReply,
                onBeginEditReply,
                onCancelEditReply,
                onBeginReport,
                onSelectReportReason,
                onReportNoteChange,
                onSendReport,
                onCancelReport,
                onOpenOrder,
                onLoadMore
            )
        },
    )
}

/**
 * Shows the average rating with a star and the review count, or a placeholder when there is
 * nothing to average.
 */
@Composable
@Suppress("MagicNumber")
internal fun ReviewsSummaryCard(average: Double?, count: Int) {
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(DorlarenSpacing.lg),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        ) {
            SectionHeading(stringResource(R.string.merchant_reviews_average_heading))
            // A null average and a zero count both lead to the placeholder. For example, average
            // 4.0 with count 0 still shows the no-average text instead of "4.0".
            if (average == null || count == 0) {
                Text(
                    text = stringResource(R.string.merchant_reviews_no_average),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Star,
                        contentDescription = null,
                        modifier = Modifier.size(DorlarenSize.icon),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                    // The average goes through the shared format first. For example, 3.66 is
                    // inserted into the resource as "3.7".
                    Text(
                        text =
                        stringResource(
                            R.string.merchant_reviews_average_value,
                            formatAverageRating(average),
                        ),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge,
                    )
                }
                // The count is passed already converted to a String, so the resource receives
                // plain digits and does no number formatting of its own.
                Text(
                    text =
                    stringResource(R.string.merchant_reviews_count, count.toString()),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

@Composable
internal fun ReviewFilterChip(
    filter: ReviewFilter,
    selected: Boolean,
    label: String,
    onSelect: (ReviewFilter) -> Unit
) {
    // The minimum height keeps the chip at the touch-target size. Clicking reports the chip's own
    // filter value, not a toggled state.
    FilterChip(
        selected = selected,
        onClick = { onSelect(filter) },
        label = { Text(label) },
        modifier = Modifier.heightIn(min = DorlarenSize.touch),
    )
}

/**
 * Lays out one review: stars, author, date, text, an optional order link, the reply area, and the
 * report area when reporting is allowed. Every action is a parameterless lambda or a single-value
 * lambda already bound to this review.
 */
@Composable
@Suppress("LongMethod", "LongParameterList")
internal fun ReviewCard(
    review: ReviewResponse,
    orderDisplayNumber: String?,
    composer: ReviewReplyComposer,
    formatContext: String,
    onReplyTextChange: (String) -> Unit,
    onSendReply: () -> Unit,
    onBeginEditReply: (ReviewReplyResponse) -> Unit,
    onCancelEditReply: () -> Unit,
    canReport: Boolean,
    reportPending: Boolean,
    reportKept: Boolean,
    reportReasons: List<String>,
    reportComposer: ReviewReportComposer?,
    onBeginReport: () -> Unit,
    onSelectReportReason: (String) -> Unit,
    onReportNoteChange: (String) -> Unit,
    onSendReport: () -> Unit,
    onCancelReport: () -> Unit,
    onOpenOrder: () -> Unit,
) {
    val context = LocalContext.current
    // The first configured locale's tag joins the cache key below, so changing the app language
    // re-formats the date.
    val languageTag = context.resources.configuration.locales[0].toLanguageTag()
    // Formatting reruns only when the timestamp, locale tag or formatContext changes. A null
    // result from ReviewDateFormatter drops the date line entirely.
    val dateLabel =
        remember(review.created_at, languageTag, formatContext) {
            ReviewDateFormatter.format(review.created_at, languageTag, formatContext)
        }

    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(DorlarenSpacing.lg),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
        ) {
            ReviewStars(review.stars)
            Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)) {
                Text(
                    text = review.author_display,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall,
                )
                if (dateLabel != null) {
                    Text(
                        text = dateLabel,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // Null, empty and whitespace-only texts all render no text line at all.
            val reviewText = review.text?.takeIf { it.isNotBlank() }
            if (reviewText != null) {
                // TextDirection.Content takes the direction from the review text itself, so a
                // right-to-left review lays out correctly inside a left-to-right UI.
                Text(
                    text = reviewText,
                    style =
                    MaterialTheme.typography.bodyLarge.copy(
                        textDirection = TextDirection.Content,
                    ),
                )
            }
            // The order link appears only when the caller resolved a display number for the order.
            if (orderDisplayNumber != null) {
                TextButton(
                    onClick = onOpenOrder,
                    modifier = Modifier.heightIn(min = DorlarenSize.touch),
                ) {
                    ReviewCardOrderLabel(orderDisplayNumber)
                }
            }
            // While an existing reply is being edited, the composer replaces the published text.
            val publishedReply = review.reply ?: composer.publishedReply
            // The server's reply takes precedence over the composer's copy. If a reply exists and
            // no edit is in progress, the published view is shown, and Edit hands that reply to
            // onBeginEditReply. If there is no reply at all, the composer appears for a first
            // reply.
            if (publishedReply != null && !composer.isEditingExisting) {
                PublishedReply(
                    reply = publishedReply,
                    onEditClick = { onBeginEditReply(publishedReply) },
                )
            } else {
                ReplyComposer(
                    composer = composer,
                    onTextChange = onReplyTextChange,
                    onSendReply = onSendReply,
                    onCancelEdit =
                        if (composer.isEditingExisting) {
                            // The cancel action is offered only while an existing reply is being
                            // edited.
                            onCancelEditReply
                        } else {
                            // A null value makes ReplyComposer hide the Cancel button, because
                            // abandoning a first reply has nothing to fall back to.
                            null
                        },
                )
            }
            // When canReport is false, the whole report area, including any status pill, is
            // hidden.
            if (canReport) {
                ReviewReportSection(
                    author = review.author_display,
                    isPending = reportPending,
                    isKept = reportKept,
                    reasons = reportReasons,
                    composer = reportComposer,
                    onBeginReport = onBeginReport,
                    onSelectReason = onSelectReportReason,
                    onNoteChange = onReportNoteChange,
                    onSend = onSendReport,
                    onCancel = onCancelReport,
                )
            }
        }
    }
}

/**
 * The branches are checked in order: pending beats kept, kept beats an open composer, and the
 * button is the fallback. For example, when isPending and isKept are both true, only the pending
 * pill shows. A non-null composer is ignored while either status flag is set.
 */
@Composable
private fun ReviewReportSection(
    author: String,
    isPending: Boolean,
    isKept: Boolean,
    reasons: List<String>,
    composer: ReviewReportComposer?,
    onBeginReport: () -> Unit,
    onSelectReason: (String) -> Unit,
    onNoteChange: (String) -> Unit,
    onSend: () -> Unit,
    onCancel: () -> Unit,
) {
    when {
        isPending ->
            StatusPill(
                text = stringResource(R.string.merchant_reviews_report_pending),
                tone = StatusTone.Info,
            )
        isKept ->
            StatusPill(
                text = stringResource(R.string.merchant_reviews_report_kept),
                tone = StatusTone.Neutral,
            )
        composer != null ->
            ReportPanel(
                composer = composer,
                reasons = reasons,
                onSelectReason = onSelectReason,
                onNoteChange = onNoteChange,
                onSend = onSend,
                onCancel = onCancel,
            )
        else -> {
            // The accessibility description names the author and replaces the visible short label
            // for screen readers. The author name is passed through bidiIsolate before it is
            // formatted into the string.
            val action = stringResource(R.string.merchant_reviews_report_action_description, bidiIsolate(author))
            TextButton(
                onClick = onBeginReport,
                modifier = Modifier.heightIn(min = DorlarenSize.touch).semantics { contentDescription = action },
            ) {
                ReviewReportActionLabel()
            }
        }
    }
}

@Composable
private fun ReportPanel(
    composer: ReviewReportComposer,
    reasons: List<String>,
    onSelectReason: (String) -> Unit,
    onNoteChange: (String) -> Unit,
    onSend: () -> Unit,
    onCancel: () -> Unit,
) {
    // While a report is being sent, the reason rows, the note field and Cancel are all disabled.
    val isPending = composer.deliveryState == ReviewReportDeliveryState.PENDING
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(DorlarenRadius.medium),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Column(
            modifier = Modifier.padding(DorlarenSpacing.md),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        ) {
            Text(
                text = stringResource(R.string.merchant_reviews_report_title),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                text = stringResource(R.string.merchant_reviews_report_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                text = stringResource(R.string.merchant_reviews_report_reason_label),
                style = MaterialTheme.typography.labelLarge,
            )
            // selectableGroup lets accessibility services treat the rows as one single-choice
            // group.
            Column(modifier = Modifier.selectableGroup()) {
                reasons.forEach { reason ->
                    val labelRes = ReviewReportReasonPresentations.labelRes(reason) ?: return@forEach
                    // The whole row is the click target with the RadioButton role, and the radio's
                    // onClick is null. This way a tap is handled once, by the row, and the row
                    // meets the touch height.
                    Row(
                        modifier =
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = DorlarenSize.touch)
                            .selectable(
                                selected = composer.reason == reason,
                                enabled = !isPending,
                                role = Role.RadioButton,
                                onClick = { onSelectReason(reason) },
                            ),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(
                            selected = composer.reason == reason,
                            onClick = null,
                        )
                        Spacer(Modifier.width(DorlarenSpacing.sm))
                        Text(
                            text = stringResource(labelRes),
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
            OutlinedTextField(
                value = composer.note,
                onValueChange = onNoteChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !isPending,
                textStyle =
                MaterialTheme.typography.bodyLarge.copy(
                    textDirection = TextDirection.Content,
                ),
                label = { ReportNoteLabel() },
                minLines = REPORT_NOTE_MIN_LINES,
                maxLines = REPORT_NOTE_MAX_LINES,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(
                    onClick = onCancel,
                    modifier = Modifier.heightIn(min = DorlarenSize.touch),
                    enabled = !isPending,
                ) {
                    ReportCancelLabel()
                }
                Spacer(Modifier.width(DorlarenSpacing.sm))
                // Whether Send is enabled comes only from composer.canSend, not from isPending
                // here. ReportSendLabel receives isPending to pick its content.
                Button(
                    onClick = onSend,
                    modifier = Modifier.heightIn(min = DorlarenSize.touch),
                    enabled = composer.canSend,
                ) {
                    ReportSendLabel(isPending)
                }
            }
        }
    }
}

/**
 * The stars are announced as one phrase built from the rating, and each icon's own semantics are
 * cleared so a screen reader does not read five separate icons. For example, rating 3 fills
 * positions 0, 1 and 2 and outlines positions 3 and 4.
 */
@Composable
private fun ReviewStars(rating: Int) {
    val description = stringResource(R.string.merchant_reviews_stars_description, rating)
    Row(
        modifier = Modifier.semantics { contentDescription = description },
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
        verticalAlignment = Alignment.Top,
    ) {
        for (position in 0 until MAX_REVIEW_STARS) {
            val filled = position < rating
            Icon(
                imageVector = if (filled) Icons.Outlined.Star else Icons.Outlined.StarBorder,
                contentDescription = null,
                modifier = Modifier.size(DorlarenSize.iconSmall).clearAndSetSemantics {},
                tint =
                if (filled) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.outline
                },
            )
        }
    }
}

/**
 * Shows a reply that is already published, with an Edit button aligned opposite its label.
 */
@Composable
private fun PublishedReply(reply: ReviewReplyResponse, onEditClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(DorlarenRadius.medium),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Column(
            modifier = Modifier.padding(DorlarenSpacing.md),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.merchant_reviews_reply_published_label),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelLarge,
                )
                TextButton(
                    onClick = onEditClick,
                    modifier = Modifier.heightIn(min = DorlarenSize.touch),
                ) {
                    PublishedReplyEditLabel()
                }
            }
            // Content direction lets a right-to-left reply lay out correctly.
            Text(
                text = reply.text,
                style =
                MaterialTheme.typography.bodyMedium.copy(
                    textDirection = TextDirection.Content,
                ),
            )
        }
    }
}

/**
 * Edits a new or existing reply. The field is disabled while sending, and a status pill appears
 * when the reply is held back. Passing onCancelEdit as null hides Cancel.
 */
@Composable
private fun ReplyComposer(
    composer: ReviewReplyComposer,
    onTextChange: (String) -> Unit,
    onSendReply: () -> Unit,
    onCancelEdit: (() -> Unit)?,
) {
    // PENDING disables the field, Cancel and Send. FAILED leaves them enabled so the merchant can
    // edit and send again.
    val isPending = composer.deliveryState == ReviewReplyDeliveryState.PENDING
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
        OutlinedTextField(
            value = composer.text,
            onValueChange = onTextChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = !isPending,
            textStyle =
            MaterialTheme.typography.bodyLarge.copy(
                textDirection = TextDirection.Content,
            ),
            label = { ReplyFieldLabel() },
            minLines = REPLY_FIELD_MIN_LINES,
            maxLines = REPLY_FIELD_MAX_LINES,
        )
        // The not-published pill shows for both PENDING and FAILED, so a failed send stays visibly
        // unpublished while its text is kept.
        val heldStatus =
            composer.deliveryState == ReviewReplyDeliveryState.PENDING ||
                composer.deliveryState == ReviewReplyDeliveryState.FAILED
        if (heldStatus) {
            StatusPill(
                text = stringResource(R.string.merchant_reviews_reply_not_published),
                tone = StatusTone.Warning,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (onCancelEdit != null) {
                TextButton(
                    onClick = onCancelEdit,
                    modifier = Modifier.heightIn(min = DorlarenSize.touch),
                    enabled = !isPending,
                ) {
                    ReplyCancelLabel()
                }
                Spacer(Modifier.width(DorlarenSpacing.sm))
            }
            // A blank text such as "   " keeps Send disabled, just like a send in progress does.
            val sendEnabled = composer.text.isNotBlank() && !isPending
            Button(
                onClick = onSendReply,
                modifier = Modifier.heightIn(min = DorlarenSize.touch),
                enabled = sendEnabled,
            ) {
                // The spinner takes the label's place while pending. It uses onPrimary so it stays
                // visible on the button's color.
                if (isPending) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(DorlarenSize.iconSmall),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = DorlarenSize.border,
                    )
                } else {
                    // The label reads save-edit only when an existing reply is being edited, and
                    // otherwise the plain reply action.
                    Text(
                        text =
                        stringResource(
                            if (composer.isEditingExisting) {
                                R.string.merchant_reviews_reply_save_edit_action
                            } else {
                                R.string.merchant_reviews_reply_action
                            },
                        ),
                    )
                }
            }
        }
    }
}

/**
 * Shows a full-screen error message, centered, with a retry button that calls onRetry.
 */
@Composable
@Suppress("MagicNumber")
internal fun ReviewsErrorState(message: String, onRetry: () -> Unit) {
    Column(
        modifier =
        Modifier
            .fillMaxSize()
            .padding(DorlarenSpacing.xxl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyLarge,
        )
        // Padding on an empty Spacer adds xs on every side, which gives twice xs of vertical gap
        // between the message and the button.
        Spacer(Modifier.padding(DorlarenSpacing.xs))
        Button(
            onClick = onRetry,
            modifier = Modifier.heightIn(min = DorlarenSize.touch),
        ) {
            ReviewsRetryLabel()
        }
    }
}

/**
 * This and the following private label composables each render one string resource as Text, so
 * every call site shares one definition of the wording.
 */
@Composable
private fun ReviewsTitle() {
    Text(stringResource(R.string.merchant_reviews_title))
}

@Composable
private fun ReviewReportActionLabel() {
    Text(stringResource(R.string.merchant_reviews_report_action))
}

@Composable
private fun ReportNoteLabel() {
    Text(stringResource(R.string.merchant_reviews_report_note_label))
}

@Composable
private fun ReportCancelLabel() {
    Text(stringResource(R.string.merchant_action_cancel))
}

@Composable
private fun PublishedReplyEditLabel() {
    Text(stringResource(R.string.merchant_reviews_reply_edit_action))
}

@Composable
private fun ReplyFieldLabel() {
    Text(stringResource(R.string.merchant_reviews_reply_label))
}

@Composable
private fun ReplyCancelLabel() {
    Text(stringResource(R.string.merchant_action_cancel))
}

@Composable
private fun ReviewsRetryLabel() {
    Text(stringResource(R.string.merchant_retry_button))
}

/**
 * This uses the shared US-symbol format, so the result always has one fraction digit and a period
 * separator.
 */
private fun formatAverageRating(average: Double): String = averageRatingFormat.format(average)
