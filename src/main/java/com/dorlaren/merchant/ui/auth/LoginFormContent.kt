/*
 * Renders a two-step login form from a LoginUiState snapshot: an email field on the EMAIL step and
 * a code field on any other step, then an optional terms consent block, a submit button, and
 * resend and back controls on the OTP step. The form keeps no state of its own, so every edit, tap
 * and keyboard Done goes out through the callbacks, and the caller's next state redraws it. One
 * resolved error message is shared by whichever field is visible. The button's enabled rule
 * follows the same step and consent inputs that decide what is shown.
 */
package com.dorlaren.merchant.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dialpad
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp

import com.dorlaren.core.auth.LoginStep
import com.dorlaren.core.auth.LoginUiState
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.merchant.R
import com.dorlaren.merchant.ui.components.ErrorSupportingText

@Composable
internal fun LoginFormContent(
    uiState: LoginUiState,
    onSubmit: () -> Unit,
    onEmailChanged: (String) -> Unit,
    onCodeChanged: (String) -> Unit,
    consentPending: Boolean,
    onTermsAcceptedChanged: (Boolean) -> Unit,
    onOpenTerms: (() -> Unit)?,
    onOpenPrivacy: (() -> Unit)?,
    onResend: () -> Unit,
    onBackToEmail: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(DorlarenSpacing.lg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A literal errorMessage takes priority over errorRes; when both are null, no error is
        // shown anywhere. The resource lookup runs during composition because stringResource is
        // itself composable.
        val error = uiState.errorMessage ?: uiState.errorRes?.let { stringResource(it) }
        // Stays null when there is no error, so the field gets no supporting-text slot instead of
        // an empty one.
        val supportingError: @Composable (() -> Unit)? =
            error?.let { msg -> { ErrorSupportingText(msg) } }
        // The semantics error lets accessibility services announce the same message that is shown
        // as supporting text.
        val fieldModifier = if (error != null) {
            Modifier
                .fillMaxWidth()
                .semantics { this.error(error) }
        } else {
            Modifier.fillMaxWidth()
        }

        // Only EMAIL shows the email field, and every other step value falls through to the code
        // field. The resend block further down checks for OTP explicitly.
        if (uiState.step == LoginStep.EMAIL) {
            // The text direction is forced to left-to-right, so typed addresses keep their order
            // in right-to-left locales.
            val input = MaterialTheme.typography.bodyLarge.copy(textDirection = TextDirection.Ltr)
            OutlinedTextField(
                value = uiState.email,
                onValueChange = onEmailChanged,
                modifier = fieldModifier,
                label = { Text(stringResource(R.string.merchant_login_email_label)) },
                placeholder = { Text(stringResource(R.string.merchant_login_email_placeholder)) },
                leadingIcon = { Icon(Icons.Filled.Email, contentDescription = null) },
                supportingText = supportingError,
                isError = error != null,
                textStyle = input,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = { onSubmit() }),
                singleLine = true,
            )
        } else {
            // The same left-to-right style is used for the numeric code, so its digits keep their
            // order in right-to-left locales.
            val input = MaterialTheme.typography.bodyLarge.copy(textDirection = TextDirection.Ltr)
            OutlinedTextField(
                value = uiState.code,
                onValueChange = onCodeChanged,
                modifier = fieldModifier,
                label = { Text(stringResource(R.string.merchant_login_code_label)) },
                leadingIcon = { Icon(Icons.Filled.Dialpad, contentDescription = null) },
                supportingText = supportingError,
                isError = error != null,
                textStyle = input,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = { onSubmit() }),
                singleLine = true,
            )
        }

        // The checkbox reads uiState.termsAccepted and reports toggles upward without changing
        // anything locally, so it only moves once the caller updates the state.
        if (consentPending) {
            Spacer(modifier = Modifier.height(DorlarenSpacing.lg))
            TermsConsent(
                checked = uiState.termsAccepted,
                onCheckedChange = onTermsAcceptedChanged,
                onOpenTerms = onOpenTerms,
                onOpenPrivacy = onOpenPrivacy,
            )
        }

        Spacer(modifier = Modifier.height(DorlarenSpacing.xxl))

        // A loading request disables the button on every step. Otherwise, for example, EMAIL with
        // email "  " is disabled because the value is blank. A code step with code "1234",
        // consentPending true and termsAccepted false is also disabled, and it becomes enabled
        // once terms are accepted. Consent is only required on non-EMAIL steps.
        val submitEnabled = !uiState.isLoading && when (uiState.step) {
            LoginStep.EMAIL -> uiState.email.isNotBlank()
            else -> uiState.code.isNotBlank() && (!consentPending || uiState.termsAccepted)
        }
        Button(
            onClick = onSubmit,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = DorlarenSize.buttonLarge),
            enabled = submitEnabled,
        ) {
            ButtonLabelContent(uiState)
        }

        // The resend controls and the back button appear only on the OTP step, centred beneath the
        // button.
        if (uiState.step == LoginStep.OTP) {
            Spacer(modifier = Modifier.height(DorlarenSpacing.sm))
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // When resending is not yet allowed, a countdown is shown instead, with
                // countdownSeconds (for example 30) inserted into the formatted string.
                if (uiState.canResend) {
                    TextButton(
                        onClick = onResend,
                        modifier = Modifier.heightIn(min = DorlarenSize.touch),
                    ) {
                        Text(stringResource(R.string.merchant_login_resend_code))
                    }
                } else {
                    Text(
                        text = stringResource(
                            R.string.merchant_login_resend_countdown,
                            uiState.countdownSeconds,
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(vertical = DorlarenSpacing.md),
                    )
                }
                // The back button is shown on the OTP step whether or not resending is available,
                // and it hands control to onBackToEmail.
                TextButton(
                    onClick = onBackToEmail,
                    modifier = Modifier.heightIn(min = DorlarenSize.touch),
                ) {
                    Text(stringResource(R.string.merchant_login_back_to_email))
                }
            }
        }
    }
}

/** The submit button's label: a spinner while a request runs, else the step's action. */
@Composable
private fun RowScope.ButtonLabelContent(uiState: LoginUiState) {
    if (uiState.isLoading) {
        // The spinner is sized with the lg spacing token and given a thin stroke so it fits within
        // the button's label row.
        CircularProgressIndicator(modifier = Modifier.size(DorlarenSpacing.lg), strokeWidth = 2.dp)
    } else {
        // The label follows the step: EMAIL shows the send-code text, and any other step shows the
        // verify text.
        Text(
            stringResource(
                if (uiState.step == LoginStep.EMAIL) R.string.merchant_login_send_code else R.string.merchant_login_verify,
            ),
        )
    }
}
