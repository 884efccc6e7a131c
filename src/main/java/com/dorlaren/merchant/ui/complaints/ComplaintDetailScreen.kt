/*
 * Renders the merchant's detail view of one complaint. A stateful entry point collects the view
 * model's UI state, turns one-shot action errors into snackbars, and passes that state and the
 * view-model callbacks to a stateless content composable. The content chooses between a loading
 * skeleton, the complaint body and an error panel with retry. The body stacks a header, the
 * complaint text, a deadline banner, the outcome, the message thread, a composer and an optional
 * withdraw button. A withdraw confirmation dialog sits on top of whichever branch is showing.
 */
package com.dorlaren.merchant.ui.complaints

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.SectionHeading
import com.dorlaren.core.ui.SkeletonList
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.ComplaintMessageResponse
import com.dorlaren.merchant.data.model.ComplaintResponse
import com.dorlaren.merchant.ui.components.StatusPill
import com.dorlaren.merchant.ui.components.StatusTone

/**
 * The composer field starts two lines tall and grows up to five lines. Beyond that, the text
 * scrolls inside the field instead of making the field taller.
 */
private const val MESSAGE_FIELD_MIN_LINES = 2
private const val MESSAGE_FIELD_MAX_LINES = 5

/**
 * Stateful wrapper. It owns the snackbar host, reads state from the view model, and wires each UI
 * callback to a view-model method by reference.
 */
@Composable
fun ComplaintDetailScreen(
    viewModel: ComplaintDetailViewModel,
    onBack: () -> Unit,
    onOpenOrder: (String) -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current

    // Keyed on both error fields, so the effect restarts whenever either one changes. A plain
    // message wins over a string resource. showSnackbar suspends until the snackbar goes away, and
    // only then is clearActionError called, so each error is shown once. If a new error arrives
    // while a snackbar is up, the effect restarts and the old call is cancelled before its clear
    // runs. After clearing, both keys are null, so the restarted effect does nothing.
    LaunchedEffect(state.actionErrorMessage, state.actionErrorRes) {
        val message = state.actionErrorMessage
            ?: state.actionErrorRes?.let(context::getString)
        if (message != null) {
            snackbarHostState.showSnackbar(message)
            viewModel.clearActionError()
        }
    }

    ComplaintDetailScreenContent(
        uiState = state,
        snackbarHostState = snackbarHostState,
        onBack = onBack,
        onRetry = viewModel::loadComplaint,
        onOpenOrder = onOpenOrder,
        onMessageTextChange = viewModel::updateMessageText,
        onSendMessage = viewModel::sendMessage,
        onPromptWithdraw = viewModel::promptWithdraw,
        onDismissWithdraw = viewModel::dismissWithdrawConfirm,
        onConfirmWithdraw = viewModel::confirmWithdraw,
    )
}

/**
 * Stateless body. Every callback and the snackbar host have defaults, so the screen can be
 * rendered from a ComplaintDetailUiState alone.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ComplaintDetailScreenContent(
    uiState: ComplaintDetailUiState,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    onBack: () -> Unit = {},
    onRetry: () -> Unit = {},
    onOpenOrder: (String) -> Unit = {},
    onMessageTextChange: (String) -> Unit = {},
    onSendMessage: () -> Unit = {},
    onPromptWithdraw: () -> Unit = {},
    onDismissWithdraw: () -> Unit = {},
    onConfirmWithdraw: () -> Unit = {},
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.merchant_complaint_detail_title)) },
                navigationIcon = { ComplaintDetailBackButton(onBack) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(padding)) {
            val complaint = uiState.complaint
            // The order of the branches matters. The skeleton shows only while loading with no
            // complaint yet, so a complaint already loaded stays visible during a reload. The
            // error panel shows only when there is no complaint, so an error does not hide data
            // already loaded. If the state is not loading and has no complaint and no error,
            // nothing is drawn except a possible dialog.
            when {
                uiState.isLoading && complaint == null -> SkeletonList()
                complaint != null -> Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(DorlarenSpacing.lg),
                    verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.lg),
                ) {
                    ComplaintHeaderCard(
                        complaint = complaint,
                        orderDisplayNumber = uiState.orderDisplayNumber,
                        timezone = uiState.timezone,
                        preferredLanguage = uiState.preferredLanguage,
                        onOpenOrder = { onOpenOrder(complaint.order_id) },
                    )
                    // A null, empty or whitespace-only complaint text skips the card entirely.
                    complaint.text?.takeIf { it.isNotBlank() }?.let { text ->
                        ComplaintTextCard(text = text)
                    }
                    // The banner needs all three conditions: the derived display status, the
                    // awaited role being exactly "merchant", and a deadline. Awaiting the other
                    // party, or having no deadline, shows nothing.
                    val displayStatus = ComplaintStatusPresentations.displayStatus(complaint)
                    if (
                        displayStatus == ComplaintDisplayStatus.AWAITING_PARTY &&
                        complaint.awaited_role == "merchant" &&
                        complaint.awaiting_deadline_at != null
                    ) {
                        // The formatted deadline may come back null. The banner then shows only
                        // its label.
                        AwaitingDeadlineBanner(
                            deadlineText = ComplaintDateFormatter.format(
                                complaint.awaiting_deadline_at,
                                uiState.preferredLanguage,
                                uiState.timezone,
                            ),
                        )
                    }
                    // The outcome card appears only once an outcome string is present.
                    complaint.outcome?.let { outcome ->
                        ComplaintOutcomeCard(
                            outcome = outcome,
                            decisionSummary = complaint.decision_summary,
                        )
                    }
                    ComplaintThreadCard(
                        messages = complaint.messages,
                        timezone = uiState.timezone,
                        preferredLanguage = uiState.preferredLanguage,
                    )
                    // The composer is shown for every status, and its text is held in the UI
                    // state, not locally.
                    MessageComposer(
                        text = uiState.messageText,
                        isSending = uiState.isSendingMessage,
                        sendFailed = uiState.sendMessageFailed,
                        onTextChange = onMessageTextChange,
                        onSend = onSendMessage,
                    )
                    // This checks the raw status "open", not the derived display status. Only
                    // complaints the merchant opened can be withdrawn from here.
                    if (
                        complaint.opened_by_role == "merchant" &&
                        complaint.status == "open"
                    ) {
                        // Tapping only asks for confirmation through onPromptWithdraw. The button
                        // stays disabled while a withdraw is in progress, so a second request
                        // cannot start.
                        OutlinedButton(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = DorlarenSize.touch),
                            enabled = !uiState.isWithdrawing,
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = MaterialTheme.colorScheme.error,
                            ),
                            onClick = onPromptWithdraw,
                        ) {
                            ComplaintWithdrawButtonLabel(uiState)
                        }
                    }
                    // Trailing space so the last element does not sit flush against the bottom
                    // edge when scrolled to the end.
                    Spacer(modifier = Modifier.height(DorlarenSpacing.xxl))
                }

                // The plain error message takes precedence over the resource. Because the branch
                // requires one of them to be non-null, the empty-string fallback only satisfies
                // the type.
                uiState.errorMessage != null || uiState.errorRes != null -> Column(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(DorlarenSpacing.xxl),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = uiState.errorMessage
                            ?: uiState.errorRes?.let { stringResource(it) }
                            ?: "",
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Spacer(modifier = Modifier.height(DorlarenSpacing.lg))
                    // Retry calls loadComplaint. The loading flag then brings back the skeleton,
                    // because no complaint exists in this branch.
                    Button(onClick = onRetry) {
                        Text(stringResource(R.string.merchant_retry_button))
                    }
                }
            }

            // The dialog is placed outside the when, so it can appear over any branch. Tapping
            // outside it or pressing back goes to onDismissWithdraw, the same as the dismiss
            // button.
            if (uiState.showWithdrawConfirm) {
                AlertDialog(
                    onDismissRequest = onDismissWithdraw,
                    confirmButton = { ComplaintConfirmWithdrawButton(onConfirmWithdraw) },
                    dismissButton = { ComplaintDismissWithdrawButton(onDismissWithdraw) },
                    title = { Text(stringResource(R.string.merchant_complaint_withdraw_confirm_title)) },
                    text = { Text(stringResource(R.string.merchant_complaint_withdraw_confirm_body)) },
                )
            }
        }
    }
}

@Composable
private fun ComplaintHeaderCard(
    complaint: ComplaintResponse,
    orderDisplayNumber: String?,
    timezone: String,
    preferredLanguage: String,
    onOpenOrder: () -> Unit,
) {
    // The same display status can get a different label and tone depending on awaited_role, so
    // both values go to forStatus.
    val displayStatus = ComplaintStatusPresentations.displayStatus(complaint)
    val status = ComplaintStatusPresentations.forStatus(
        status = displayStatus,
        awaitedRole = complaint.awaited_role,
    )
    // Formatting is cached and redone only when the timestamp, language or timezone changes. A
    // null result hides the date line.
    val createdAt = remember(
        complaint.created_at,
        preferredLanguage,
        timezone,
    ) {
        ComplaintDateFormatter.format(complaint.created_at, preferredLanguage, timezone)
    }
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(DorlarenSpacing.lg),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                StatusPill(
                    text = stringResource(status.labelRes),
                    tone = status.tone,
                )
                // The category label is looked up from the category value, so a resource must
                // exist for every category the presentation mapping can return.
                Text(
                    text = stringResource(
                        ComplaintCategoryPresentations.labelRes(complaint.category),
                    ),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            createdAt?.let {
                Text(
                    text = bidiIsolate(it),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The order link appears only when the state has a display number. The link text uses
            // that number, not the raw order id.
            orderDisplayNumber?.let { displayNumber ->
                TextButton(
                    modifier = Modifier.heightIn(min = DorlarenSize.touch),
                    onClick = onOpenOrder,
                ) {
                    ComplaintOpenOrderLink(displayNumber)
                }
            }
        }
    }
}

/**
 * TextDirection.Content sets the direction from the text itself. Right-to-left complaint text
 * therefore lays out right-to-left whatever the app locale is.
 */
@Composable
private fun ComplaintTextCard(text: String) {
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(DorlarenSpacing.lg),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
        ) {
            SectionHeading(title = stringResource(R.string.merchant_complaint_text_label))
            Text(
                text = text,
                style = MaterialTheme.typography.bodyLarge.copy(
                    textDirection = TextDirection.Content,
                ),
            )
        }
    }
}

/**
 * The banner uses the tertiary container colours so it stands out from the surrounding cards.
 */
@Composable
private fun AwaitingDeadlineBanner(deadlineText: String?) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.tertiaryContainer,
        shape = MaterialTheme.shapes.medium,
    ) {
        Column(
            modifier = Modifier.padding(DorlarenSpacing.lg),
        ) {
            Text(
                text = stringResource(R.string.merchant_complaint_awaiting_deadline_label),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onTertiaryContainer,
                fontWeight = FontWeight.Bold,
            )
            deadlineText?.let {
                Text(
                    text = bidiIsolate(it),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onTertiaryContainer,
                )
            }
        }
    }
}

@Composable
private fun ComplaintOutcomeCard(
    outcome: String,
    decisionSummary: String?,
) {
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(DorlarenSpacing.lg),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.merchant_complaint_outcome_label),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                )
                // Only the exact outcome "resolved" gets the success tone. Every other outcome,
                // including unknown values, is neutral. The icon is turned off so only the label
                // shows.
                StatusPill(
                    text = stringResource(
                        ComplaintOutcomePresentations.labelRes(outcome),
                    ),
                    tone = if (outcome == "resolved") StatusTone.Success else StatusTone.Neutral,
                    showIcon = false,
                )
            }
            // The summary heading and its text appear together, and only when the summary has
            // non-blank content.
            decisionSummary?.takeIf { it.isNotBlank() }?.let { summary ->
                Text(
                    text = stringResource(R.string.merchant_complaint_decision_summary_label),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    text = summary,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        textDirection = TextDirection.Content,
                    ),
                )
            }
        }
    }
}

/**
 * Messages are shown in list order, with no sorting here.
 */
@Composable
private fun ComplaintThreadCard(
    messages: List<ComplaintMessageResponse>,
    timezone: String,
    preferredLanguage: String,
) {
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(DorlarenSpacing.lg),
        ) {
            SectionHeading(title = stringResource(R.string.merchant_complaint_thread_title))
            Spacer(modifier = Modifier.height(DorlarenSpacing.sm))
            // An empty list shows a placeholder line instead of an empty card.
            if (messages.isEmpty()) {
                Text(
                    text = stringResource(R.string.merchant_complaint_thread_empty),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // Dividers go only between messages. For example, three messages get two dividers
                // and none before the first.
                messages.forEachIndexed { index, message ->
                    if (index > 0) {
                        HorizontalDivider(modifier = Modifier.padding(vertical = DorlarenSpacing.sm))
                    }
                    ComplaintMessageRow(
                        message = message,
                        timezone = timezone,
                        preferredLanguage = preferredLanguage,
                    )
                }
            }
        }
    }
}

@Composable
private fun ComplaintMessageRow(
    message: ComplaintMessageResponse,
    timezone: String,
    preferredLanguage: String,
) {
    // Each row caches its own formatted timestamp, keyed like the header date. A null result hides
    // the date next to the author.
    val dateText = remember(
        message.created_at,
        preferredLanguage,
        timezone,
    ) {
        ComplaintDateFormatter.format(message.created_at, preferredLanguage, timezone)
    }
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The author label comes from author_role through ComplaintMessageAuthorPresentations,
            // not from any name in the message.
            Text(
                text = stringResource(
                    ComplaintMessageAuthorPresentations.labelRes(message.author_role),
                ),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
            )
            dateText?.let {
                Text(
                    text = bidiIsolate(it),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Message text also uses content-based direction, so each message lays out by its own
        // script.
        Text(
            text = message.text,
            style = MaterialTheme.typography.bodyMedium.copy(
                textDirection = TextDirection.Content,
            ),
        )
    }
}

/**
 * Stateless composer. The text, the sending flag and the failure flag all come from the caller.
 */
@Composable
private fun MessageComposer(
    text: String,
    isSending: Boolean,
    sendFailed: Boolean,
    onTextChange: (String) -> Unit,
    onSend: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
        // The field is disabled while sending, so the text being sent cannot be edited until the
        // send finishes.
        OutlinedTextField(
            value = text,
            onValueChange = onTextChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.merchant_complaint_message_label)) },
            minLines = MESSAGE_FIELD_MIN_LINES,
            maxLines = MESSAGE_FIELD_MAX_LINES,
            enabled = !isSending,
            textStyle = MaterialTheme.typography.bodyLarge.copy(
                textDirection = TextDirection.Content,
            ),
        )
        // The "not sent" pill stays visible for as long as sendFailed is true. Clearing that flag
        // is up to the state holder.
        if (sendFailed) {
            StatusPill(
                text = stringResource(R.string.merchant_complaint_message_not_sent),
                tone = StatusTone.Danger,
            )
        }
        // Enabled only for non-blank text while not sending. For example, "   " keeps the button
        // disabled, and a second tap during a send is ignored.
        Button(
            modifier = Modifier
                .align(Alignment.End)
                .heightIn(min = DorlarenSize.touch),
            enabled = text.isNotBlank() && !isSending,
            onClick = onSend,
        ) {
            // A spinner replaces the label while sending. Its size and stroke come from the shared
            // size tokens, so the button keeps roughly the same height.
            if (isSending) {
                CircularProgressIndicator(
                    modifier = Modifier.size(DorlarenSize.iconSmall),
                    strokeWidth = DorlarenSize.border,
                    color = MaterialTheme.colorScheme.onPrimary,
                )
            } else {
                Text(stringResource(R.string.merchant_complaint_message_send))
            }
        }
    }
}
