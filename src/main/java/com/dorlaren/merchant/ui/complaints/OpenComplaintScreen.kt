/*
 * Renders the form for opening a complaint and connects it to OpenComplaintViewModel.
 * OpenComplaintScreen collects the view model's state, reports a created complaint id to the
 * caller and shows errors in a snackbar. It then passes drawing to OpenComplaintScreenContent,
 * which needs no view model. The content draws a radio list of categories, a multi-line text field
 * and a submit button that shows a spinner while a request is running. User input goes back
 * through callbacks bound to selectCategory, updateText and submit. Validation errors arrive on
 * the state as string resource ids.
 */
package com.dorlaren.merchant.ui.complaints

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp

import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.merchant.R

/**
 * The complaint text field grows up to this many lines, then scrolls inside itself.
 */
private const val OPEN_COMPLAINT_TEXT_MAX_LINES = 8

/**
 * Keeps the field at least three lines tall even when it is empty, so it reads as a space for
 * longer text.
 */
private const val OPEN_COMPLAINT_TEXT_MIN_LINES = 3

@Composable
fun OpenComplaintScreen(
    viewModel: OpenComplaintViewModel,
    onBack: () -> Unit,
    onOpened: (String) -> Unit,
) {
    // Every new state from the view model's flow causes a recomposition with the latest values.
    val uiState by viewModel.uiState.collectAsState()
    // Remembered so the same snackbar host, and any snackbar it is showing, survives
    // recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // Captured here because stringResource is composable and cannot be called inside the
    // LaunchedEffect coroutine below, so errorRes is resolved with context.getString instead.
    val context = LocalContext.current

    // Once a complaint has been created, hand its id to the caller.
    LaunchedEffect(uiState.createdComplaintId) {
        // The effect is keyed on the id, so it runs again only when the id changes; a null id does
        // nothing.
        uiState.createdComplaintId?.let(onOpened)
    }

    // A raw errorMessage takes precedence over errorRes. For example, if both are set,
    // errorMessage is shown and errorRes is never resolved.
    LaunchedEffect(uiState.errorMessage, uiState.errorRes) {
        val message = uiState.errorMessage ?: uiState.errorRes?.let(context::getString)
        if (message != null) {
            // showSnackbar suspends until the snackbar is dismissed or times out, so clearError
            // runs only after the message has been seen. If either key changes first, the effect
            // is cancelled and restarted, and clearError is skipped for the earlier error.
            snackbarHostState.showSnackbar(message)
            viewModel.clearError()
        }
    }

    OpenComplaintScreenContent(
        uiState = uiState,
        snackbarHostState = snackbarHostState,
        onBack = onBack,
        onCategorySelected = viewModel::selectCategory,
        onTextChange = viewModel::updateText,
        onSubmit = viewModel::submit,
    )
}

/**
 * All state comes in through uiState, and all events go out through callbacks. The defaults let a
 * preview or test supply only a state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OpenComplaintScreenContent(
    uiState: OpenComplaintUiState,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    onBack: () -> Unit = {},
    onCategorySelected: (String) -> Unit = {},
    onTextChange: (String) -> Unit = {},
    onSubmit: () -> Unit = {},
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.merchant_open_complaint_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(DorlarenSpacing.lg),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.lg),
        ) {
            // Category picker: one selectable radio row per complaint category.
            Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)) {
                Text(stringResource(R.string.merchant_open_complaint_category_label), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                // A row counts as selected only when its category equals uiState.category; if no
                // category is chosen, no row is selected.
                COMPLAINT_CATEGORIES.forEach { category ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = DorlarenSize.touch)
                            .selectable(selected = uiState.category == category, onClick = { onCategorySelected(category) }, role = Role.RadioButton),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null so clicks are handled only by the row's selectable
                        // modifier, which makes the whole row the touch target and reports one
                        // radio-button role to accessibility services.
                        RadioButton(selected = uiState.category == category, onClick = null)
                        Spacer(Modifier.width(DorlarenSpacing.sm))
                        // weight(1f) gives the label the width left after the radio button and
                        // spacer, so long labels wrap inside the row.
                        Text(stringResource(ComplaintCategoryPresentations.labelRes(category)), style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                    }
                }
                // The category error appears below the list only while categoryErrorRes holds an
                // id.
                uiState.categoryErrorRes?.let { Text(stringResource(it), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error) }
            }

            // Disabled during submission so the text cannot change while a request is running. The
            // error outline follows textErrorRes, and text direction follows the content, so
            // right-to-left input lines up correctly.
            OutlinedTextField(
                value = uiState.text,
                onValueChange = onTextChange,
                enabled = !uiState.isSubmitting,
                label = { Text(stringResource(R.string.merchant_open_complaint_text_label)) },
                placeholder = { Text(stringResource(R.string.merchant_open_complaint_text_placeholder)) },
                minLines = OPEN_COMPLAINT_TEXT_MIN_LINES,
                maxLines = OPEN_COMPLAINT_TEXT_MAX_LINES,
                isError = uiState.textErrorRes != null,
                supportingText = uiState.textErrorRes?.let { resId ->
                    {
                        // This lambda exists only when there is an error; otherwise supportingText
                        // is null and no supporting line is drawn.
                        Text(
                            stringResource(resId),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                },
                textStyle = MaterialTheme.typography.bodyLarge.copy(textDirection = TextDirection.Content),
                modifier = Modifier.fillMaxWidth(),
            )

            // Disabled while isSubmitting is true, which blocks repeated taps from sending
            // duplicate submissions.
            Button(onClick = onSubmit, enabled = !uiState.isSubmitting, modifier = Modifier.fillMaxWidth().heightIn(min = DorlarenSize.buttonLarge)) {
                if (uiState.isSubmitting) {
                    // The button merges its children's semantics, so the spinner
                    // carries its own description.
                    val submittingDescription = stringResource(R.string.merchant_open_complaint_submitting_cd)
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The width is DorlarenSpacing.lg and the aspect ratio is 1, so the
                        // spinner is a square that fits on the button beside its label.
                        CircularProgressIndicator(
                            modifier = Modifier
                                .width(DorlarenSpacing.lg)
                                .aspectRatio(1f)
                                .semantics {
                                    contentDescription = submittingDescription
                                },
                            strokeWidth = 2.dp,
                        )
                        // The label stays next to the spinner so the button still says what is
                        // happening.
                        Text(stringResource(R.string.merchant_complaint_action_submitting))
                    }
                } else {
                    Text(stringResource(R.string.merchant_open_complaint_submit))
                }
            }
        }
    }
}
