/*
 * Shows a merchant's complaints list in Compose, driven by the uiState flow of
 * ComplaintsViewModel. ComplaintsScreen collects that state, shows short-lived errors as snackbars
 * and then clears them through the view model. It passes the state and callbacks to
 * ComplaintsScreenContent, which draws one of four bodies: skeleton placeholders, a full-screen
 * error with retry, an empty message, or a paged list. Each row is a ComplaintCard built from one
 * complaint's status, category, optional order number and formatted creation time. An error that
 * comes with loadFailed stays in state so the error body can show it instead of a snackbar.
 */
package com.dorlaren.merchant.ui.complaints

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.font.FontWeight

import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.SkeletonList
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.ComplaintResponse
import com.dorlaren.merchant.ui.components.DorlarenIconButton
import com.dorlaren.merchant.ui.components.StatusPill

/**
 * Number of placeholder rows drawn while the first load runs.
 */
private const val COMPLAINT_SKELETON_COUNT = 3

@Composable
fun ComplaintsScreen(
    viewModel: ComplaintsViewModel,
    onBack: () -> Unit,
    onOpenComplaint: (String) -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current

    // Keyed on both error fields, so the effect restarts whenever either one changes. A new error
    // that arrives while a snackbar is up cancels the running coroutine before it reaches
    // clearError.
    LaunchedEffect(uiState.errorMessage, uiState.errorRes) {
        // A literal message wins over a resource id. The resource is resolved through the context
        // because stringResource is composable and cannot be called inside this coroutine.
        val message = uiState.errorMessage
            ?: uiState.errorRes?.let { resource -> context.getString(resource) }
        // When loadFailed is set, the error belongs to the full-screen error body. It is neither
        // shown here nor cleared, because clearing it would remove the text that body reads.
        if (message != null && !uiState.loadFailed) {
            snackbarHostState.showSnackbar(message)
            // showSnackbar suspends until the snackbar is dismissed, so the error is cleared only
            // after that. Clearing changes the keys and restarts the effect with a null message,
            // so the same snackbar does not come back.
            viewModel.clearError()
        }
    }

    // The content composable takes plain state and lambdas, and its defaults let it be called
    // without a view model.
    ComplaintsScreenContent(
        uiState = uiState,
        snackbarHostState = snackbarHostState,
        onBack = onBack,
        onRetry = viewModel::loadComplaints,
        onLoadMore = viewModel::loadMore,
        onOpenComplaint = onOpenComplaint,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ComplaintsScreenContent(
    uiState: ComplaintsUiState,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    onBack: () -> Unit = {},
    onRetry: () -> Unit = {},
    onLoadMore: () -> Unit = {},
    onOpenComplaint: (String) -> Unit = {},
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    DorlarenIconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Branch order decides what shows. isLoading beats loadFailed, and the empty check
            // comes only after the failure check. So a failed load with no items shows the error,
            // not the empty text.
            when {
                uiState.isLoading -> {
                    SkeletonList(
                        count = COMPLAINT_SKELETON_COUNT,
                    )
                }

                uiState.loadFailed -> {
                    // The message falls back from the literal text, to the resource id, to the
                    // generic error string. This way the error body always has text even when both
                    // fields are null.
                    val message = uiState.errorMessage
                        ?: uiState.errorRes?.let { resource -> stringResource(resource) }
                        ?: stringResource(R.string.merchant_error_generic)
                    ComplaintsErrorState(message = message, onRetry = onRetry)
                }

                uiState.complaints.isEmpty() -> {
                    Text(
                        text = stringResource(R.string.merchant_complaints_empty),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(DorlarenSpacing.xl),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }

                else -> {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = DorlarenSpacing.lg),
                        contentPadding = PaddingValues(
                            top = DorlarenSpacing.sm,
                            bottom = DorlarenSpacing.xxl,
                        ),
                        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
                    ) {
                        // Keying rows by id ties each card's remembered date to its complaint when
                        // pages are appended. Compose's lazy list throws if two complaints share
                        // an id.
                        items(
                            items = uiState.complaints,
                            key = ComplaintResponse::id,
                        ) { complaint ->
                            ComplaintCard(
                                complaint = complaint,
                                orderDisplayNumber = uiState.orderDisplayNumbers[complaint.order_id],
                                timezone = uiState.timezone,
                                preferredLanguage = uiState.preferredLanguage,
                                onOpen = { onOpenComplaint(complaint.id) },
                            )
                        }
                        // This button is the only way to ask for the next page; scrolling to the
                        // end does nothing by itself.
                        if (uiState.hasMore) {
                            item {
                                // While isLoadingMore is true the button is disabled and its label
                                // is replaced by an icon-sized spinner, so it cannot call
                                // onLoadMore again until that flag drops.
                                Button(
                                    onClick = onLoadMore,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .heightIn(min = DorlarenSize.touch),
                                    enabled = !uiState.isLoadingMore,
                                ) {
                                    if (uiState.isLoadingMore) {
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(DorlarenSize.icon),
                                            color = MaterialTheme.colorScheme.onPrimary,
                                            strokeWidth = DorlarenSize.border,
                                        )
                                    } else {
                                        Text(stringResource(R.string.merchant_complaints_load_more))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ComplaintCard(
    complaint: ComplaintResponse,
    orderDisplayNumber: String?,
    timezone: String,
    preferredLanguage: String,
    onOpen: () -> Unit,
) {
    // displayStatus derives the status from the whole complaint. forStatus then combines it with
    // awaited_role to choose the pill's label resource and tone.
    val status = ComplaintStatusPresentations.displayStatus(complaint)
    val presentation = ComplaintStatusPresentations.forStatus(status, complaint.awaited_role)
    // The formatted date is remembered per created_at, language and timezone, so it is recomputed
    // only when one of them changes. format can return null, and then the card draws no date line.
    val createdAt = remember(complaint.created_at, preferredLanguage, timezone) {
        ComplaintDateFormatter.format(
            instantText = complaint.created_at,
            preferredLanguage = preferredLanguage,
            timezone = timezone,
        )
    }

    DorlarenCard(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = DorlarenSize.touch)
            .clickable(onClick = onOpen),
    ) {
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
                    text = stringResource(presentation.labelRes),
                    tone = presentation.tone,
                )
                Text(
                    text = stringResource(
                        ComplaintCategoryPresentations.labelRes(complaint.category),
                    ),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Drawn only when the state maps this order to a display number. The number goes
            // through bidiIsolate before filling the localized template.
            orderDisplayNumber?.let { number ->
                Text(
                    text = stringResource(
                        R.string.merchant_complaint_order_number,
                        bidiIsolate(number),
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // The formatted date is also passed through bidiIsolate, as the order number is.
            createdAt?.let { value ->
                Text(
                    text = bidiIsolate(value),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
private fun ComplaintsErrorState(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(DorlarenSpacing.xxl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = message,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.error,
        )
        // A Spacer with padding has zero content size, so the gap comes only from padding on every
        // side: twice xs vertically.
        Spacer(Modifier.padding(DorlarenSpacing.xs))
        // onRetry is wired to loadComplaints by ComplaintsScreen; the parameter defaults do
        // nothing when the content is used on its own.
        Button(
            onClick = onRetry,
            modifier = Modifier.heightIn(min = DorlarenSize.touch),
        ) {
            Text(stringResource(R.string.merchant_retry_button))
        }
    }
}
