/*
 * Draws the change-email flow from a view model's state. The step field picks one of three cards:
 * email entry, code entry or the done message. Every user action goes back to the view model as a
 * method call. StepField and SubmitButton serve the first two steps, and each step wires both its
 * field's keyboard Done action and its button to the same method, sendCode or confirm. One error
 * string and one isLoading flag serve whichever step is showing: the visible field carries the
 * error, and that step's buttons are disabled during a request.
 */
package com.dorlaren.merchant.ui.account

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Pin
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.core.ui.fieldErrorModifier
import com.dorlaren.merchant.R
import com.dorlaren.merchant.ui.components.BackNavigationIcon
import com.dorlaren.merchant.ui.components.ErrorSupportingText

/**
 * Login-email change in two steps: the new address gets a code, then the code confirms the change.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChangeEmailScreen(viewModel: ChangeEmailViewModel, onBack: () -> Unit) {
    // collectAsState recomposes the screen on each new state, and every branch below reads this
    // one snapshot.
    val uiState by viewModel.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(stringResource(R.string.merchant_change_email_title)) }, navigationIcon = { BackNavigationIcon(onBack) })
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.xxl),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.lg),
        ) {
            // The view model sets at most one of the two; the server's text is shown verbatim.
            val error = uiState.errorMessage ?: uiState.errorRes?.let { stringResource(it) }
            // Only the current step's card is composed, so the shared error lands under the email
            // field in EMAIL and under the code field in CODE.
            when (uiState.step) {
                ChangeEmailStep.EMAIL -> {
                    Text(stringResource(R.string.merchant_change_email_intro), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    StepCard {
                        // The keyboard's Done action calls sendCode, the same method as the button
                        // below.
                        StepField(uiState.emailInput, viewModel::onEmailChanged, R.string.merchant_change_email_new_label, Icons.Outlined.Email, KeyboardType.Email, error, viewModel::sendCode)
                        SubmitButton(R.string.merchant_change_email_send_code, uiState.isLoading, viewModel::sendCode)
                    }
                }
                ChangeEmailStep.CODE -> {
                    Text(stringResource(R.string.merchant_change_email_code_intro), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    StepCard {
                        // The address the code went to is shown above the code field, passed
                        // through bidiIsolate.
                        Text(bidiIsolate(uiState.sentTo), style = MaterialTheme.typography.bodyLarge)
                        // NumberPassword asks the system keyboard for a digit pad, and Done here
                        // calls confirm, as the button does.
                        StepField(uiState.codeInput, viewModel::onCodeChanged, R.string.merchant_login_code_label, Icons.Outlined.Pin, KeyboardType.NumberPassword, error, viewModel::confirm)
                        SubmitButton(R.string.merchant_change_email_confirm, uiState.isLoading, viewModel::confirm)
                        // Disabled together with the submit button while isLoading is true, and it
                        // goes through editAddress rather than changing the step itself.
                        TextButton(onClick = viewModel::editAddress, enabled = !uiState.isLoading, modifier = Modifier.heightIn(min = DorlarenSize.touch)) {
                            Text(stringResource(R.string.merchant_change_email_edit_address))
                        }
                    }
                }
                // The only way out of this card is onBack; the card is centred horizontally, which
                // the other steps do not pass.
                ChangeEmailStep.DONE -> StepCard(Alignment.CenterHorizontally) {
                    // Decorative; the text below says what happened.
                    Icon(Icons.Outlined.CheckCircle, contentDescription = null, modifier = Modifier.size(DorlarenSize.iconLarge), tint = MaterialTheme.colorScheme.primary)
                    // sentTo is shown again below this text.
                    Text(stringResource(R.string.merchant_change_email_done), style = MaterialTheme.typography.bodyLarge)
                    Text(bidiIsolate(uiState.sentTo), style = MaterialTheme.typography.bodyMedium)
                    Button(onClick = onBack, modifier = Modifier.fillMaxWidth().heightIn(min = DorlarenSize.buttonLarge)) {
                        Text(stringResource(R.string.merchant_change_email_done_action))
                    }
                }
            }
        }
    }
}

/**
 * Full-width card with lg padding and md spacing between children; alignment defaults to Start,
 * and only the DONE card passes CenterHorizontally.
 */
@Composable
private fun StepCard(
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable () -> Unit,
) {
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(DorlarenSpacing.lg),
            horizontalAlignment = horizontalAlignment,
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
        ) { content() }
    }
}

/** A single-line field whose keyboard action submits the step, as the step's button does. */
@Composable
private fun StepField(
    value: String,
    onValueChange: (String) -> Unit,
    @StringRes labelRes: Int,
    icon: ImageVector,
    keyboardType: KeyboardType,
    error: String?,
    onSubmit: () -> Unit,
) {
    // TextDirection.Ltr lays the typed address or code out left to right even when the UI is right
    // to left. A non-null error sets isError, fills supportingText and goes to fieldErrorModifier;
    // null clears all three.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = fieldErrorModifier(error),
        textStyle = MaterialTheme.typography.bodyLarge.copy(textDirection = TextDirection.Ltr),
        label = { Text(stringResource(labelRes)) },
        leadingIcon = { Icon(icon, contentDescription = null) },
        supportingText = error?.let { message -> { ErrorSupportingText(message) } },
        isError = error != null,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onSubmit() }),
        singleLine = true,
    )
}

/** Disabled while a request runs, with a spinner in place of the label. */
@Composable
private fun SubmitButton(@StringRes labelRes: Int, isLoading: Boolean, onClick: () -> Unit) {
    // The minimum height is buttonLarge, and enabled is false whenever isLoading is true.
    Button(onClick = onClick, modifier = Modifier.fillMaxWidth().heightIn(min = DorlarenSize.buttonLarge), enabled = !isLoading) {
        if (isLoading) {
            // onPrimary is set explicitly as the spinner colour.
            CircularProgressIndicator(modifier = Modifier.size(DorlarenSize.icon), color = MaterialTheme.colorScheme.onPrimary)
        } else {
            Text(stringResource(labelRes))
        }
    }
}
