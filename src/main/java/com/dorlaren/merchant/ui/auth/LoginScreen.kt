/*
 * Renders the merchant sign-in flow, which asks for an email first and then a one-time code, all
 * driven by a LoginUiState. LoginScreen collects the view model's state, binds the view model's
 * actions to callbacks and builds optional openers for the legal pages. LoginScreenContent holds
 * no state of its own and lays out the branding, a subtitle that depends on the step, and a card
 * that hands the fields to LoginFormContent. TermsConsent draws a consent checkbox with optional
 * link buttons for the terms and privacy pages. Submit is routed by step: requestOtp at EMAIL and
 * verifyOtp at any other step.
 */
package com.dorlaren.merchant.ui.auth

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dorlaren.core.auth.LoginStep
import com.dorlaren.core.auth.LoginUiState
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenDarkTheme
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.data.model.LegalLinks
import com.dorlaren.merchant.R
import com.dorlaren.merchant.ui.account.LEGAL_WEB_BASE_URL

@Composable
fun LoginScreen(
    viewModel: LoginViewModel,
    onLoginSuccess: () -> Unit,
) {
    // Every new uiState value triggers a recomposition. The onSubmit lambda below reads state.step
    // only when it is clicked, so one button serves both steps and follows whichever step is
    // current.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // Hands the URL to whatever activity handles ACTION_VIEW, using the context of the current
    // composition.
    fun open(url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    // For each legal link, the nullable URL is mapped to a nullable lambda. If termsUrl or
    // privacyUrl returns null for LEGAL_WEB_BASE_URL, that callback is passed as null, and
    // TermsConsent then leaves out the matching button.
    LoginScreenContent(
        uiState = state,
        onEmailChanged = viewModel::onEmailChanged,
        onCodeChanged = viewModel::onCodeChanged,
        onTermsAcceptedChanged = viewModel::onTermsAcceptedChanged,
        onSubmit = {
            if (state.step == LoginStep.EMAIL) viewModel.requestOtp()
            else viewModel.verifyOtp(onLoginSuccess)
        },
        onBackToEmail = viewModel::backToEmail,
        onResend = viewModel::resendOtp,
        onOpenTerms = LegalLinks.termsUrl(LEGAL_WEB_BASE_URL)?.let { url ->
            { open(url) }
        },
        onOpenPrivacy = LegalLinks.privacyUrl(LEGAL_WEB_BASE_URL)?.let { url ->
            { open(url) }
        },
    )
}

/**
 * Takes only plain state and callbacks, so it can be rendered from a LoginUiState alone. Every
 * callback defaults to a no-op, and the two link callbacks default to null, which hides their
 * buttons.
 */
@Composable
fun LoginScreenContent(
    uiState: LoginUiState,
    onEmailChanged: (String) -> Unit = {},
    onCodeChanged: (String) -> Unit = {},
    onTermsAcceptedChanged: (Boolean) -> Unit = {},
    onSubmit: () -> Unit = {},
    onBackToEmail: () -> Unit = {},
    onResend: () -> Unit = {},
    onOpenTerms: (() -> Unit)? = null,
    onOpenPrivacy: (() -> Unit)? = null,
) {
    // This is true only when the step is OTP and termsRequired is set. At the EMAIL step it stays
    // false even if termsRequired is already true.
    val consentPending = uiState.step == LoginStep.OTP && uiState.termsRequired
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.xxl),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The logo is chosen by the dorlarenDarkTheme flag. A fixed height of 56dp with a
                // ratio of 3.340909 gives a width of about 187dp (56 × 3.340909 ≈ 187.1), so the
                // image keeps its proportions whatever the screen width.
                Image(
                    painter = painterResource(
                        if (MaterialTheme.dorlarenDarkTheme) {
                            com.dorlaren.core.R.drawable.brand_lockup_dark
                        } else {
                            com.dorlaren.core.R.drawable.brand_lockup_light
                        },
                    ),
                    contentDescription = stringResource(R.string.merchant_platform_name),
                    modifier = Modifier
                        .height(56.dp)
                        .aspectRatio(3.340909f),
                )
                Spacer(Modifier.height(DorlarenSpacing.xxl))
                Text(
                    text = stringResource(R.string.merchant_login_title),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(DorlarenSpacing.sm))
                // At the EMAIL step this shows the generic subtitle. At any other step the entered
                // email is passed through bidiIsolate and formatted into the enter-code subtitle.
                Text(
                    text = if (uiState.step == LoginStep.EMAIL) {
                        stringResource(R.string.merchant_login_subtitle)
                    } else {
                        stringResource(
                            R.string.merchant_login_enter_code_subtitle,
                            bidiIsolate(uiState.email),
                        )
                    },
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(DorlarenSpacing.section))
                // All form fields and actions live inside the card. The consentPending value
                // computed above is passed down, so LoginFormContent does not need to work out the
                // step and terms rule again.
                DorlarenCard(modifier = Modifier.fillMaxWidth()) {
                    LoginFormContent(
                        uiState = uiState,
                        onSubmit = onSubmit,
                        onEmailChanged = onEmailChanged,
                        onCodeChanged = onCodeChanged,
                        consentPending = consentPending,
                        onTermsAcceptedChanged = onTermsAcceptedChanged,
                        onOpenTerms = onOpenTerms,
                        onOpenPrivacy = onOpenPrivacy,
                        onResend = onResend,
                        onBackToEmail = onBackToEmail,
                    )
                }
                Spacer(Modifier.height(DorlarenSpacing.xxl))
                Text(
                    text = stringResource(R.string.merchant_login_need_help),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/** Terms consent checkbox with optional links to the terms and privacy documents. */
@Composable
internal fun TermsConsent(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onOpenTerms: (() -> Unit)?,
    onOpenPrivacy: (() -> Unit)?,
) {
    // Items are aligned to the start rather than centred, so the intro text, the checkbox row and
    // the links line up along one edge.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.merchant_login_terms_intro),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The whole row is the toggleable element and carries the Checkbox role. The row is at
        // least the touch size tall, so tapping either the box or the label flips the value
        // through onCheckedChange.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = DorlarenSize.touch)
                .toggleable(
                    value = checked,
                    role = Role.Checkbox,
                    onValueChange = onCheckedChange,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // onCheckedChange is null so the box does not take clicks of its own. Without this,
            // the box and the toggleable row would each handle a tap and report separate
            // semantics.
            Checkbox(checked = checked, onCheckedChange = null)
            Spacer(Modifier.size(DorlarenSpacing.sm))
            Text(
                text = stringResource(R.string.merchant_login_terms_checkbox),
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // The link row is added only when at least one opener exists. For example, if both
        // callbacks are null, nothing appears below the checkbox.
        if (onOpenTerms != null || onOpenPrivacy != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // Each button is shown on its own condition, so with only a privacy URL just the
                // privacy button appears.
                if (onOpenTerms != null) {
                    TextButton(
                        onClick = onOpenTerms,
                        modifier = Modifier.heightIn(min = DorlarenSize.touch),
                    ) {
                        Text(stringResource(R.string.merchant_account_terms_link))
                    }
                }
                if (onOpenPrivacy != null) {
                    // Like the terms button, this one keeps the minimum touch height, so the two
                    // buttons stay aligned when both are shown.
                    TextButton(
                        onClick = onOpenPrivacy,
                        modifier = Modifier.heightIn(min = DorlarenSize.touch),
                    ) {
                        Text(stringResource(R.string.merchant_account_privacy_link))
                    }
                }
            }
        }
    }
}
