/*
 * Shows the merchant form for changing a phone number. ChangePhoneScreen collects the view model's
 * uiState and hands it, along with method-reference callbacks, to a stateless content composable
 * whose no-op defaults let it run without a view model. The content shows either a confirmation
 * card or the form card, depending on the saved flag. Edits, save and retry go back to the view
 * model only through those callbacks, and the composables keep no state of their own apart from
 * the scroll position.
 */
package com.dorlaren.merchant.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.material.icons.outlined.Phone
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
 * Phone-number change for merchants. The currently saved phone is shown so it
 * can't be wiped by accident; saving sends the new value.
 */
@Composable
fun ChangePhoneScreen(viewModel: ChangePhoneViewModel, onBack: () -> Unit) {
    // collectAsState recomposes the screen on every new uiState emission, and the by delegate
    // reads its current value.
    val state by viewModel.uiState.collectAsState()
    // Passing method references instead of the view model keeps ChangePhoneScreenContent
    // independent of ChangePhoneViewModel.
    ChangePhoneScreenContent(
        uiState = state,
        onBack = onBack,
        onPhoneChange = viewModel::onPhoneChanged,
        onSave = viewModel::save,
        onRetryLoad = viewModel::loadCurrent,
    )
}

/**
 * The opt-in is required because the Material3 TopAppBar is marked experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChangePhoneScreenContent(
    uiState: ChangePhoneUiState,
    onBack: () -> Unit = {},
    onPhoneChange: (String) -> Unit = {},
    onSave: () -> Unit = {},
    onRetryLoad: () -> Unit = {},
) {
    // innerPadding is applied before verticalScroll so content starts below the top bar, while the
    // second padding sits inside the scrolled area and scrolls with the content.
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(stringResource(R.string.merchant_change_phone_title)) }, navigationIcon = { BackNavigationIcon(onBack) })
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
            // saved is checked before every other flag, so once it is true the form and any error
            // it carries are no longer shown.
            if (uiState.saved) {
                DoneCard(uiState, onBack)
            } else {
                FormCard(uiState, onPhoneChange, onSave, onRetryLoad)
            }
        }
    }
}

@Composable
private fun FormCard(
    uiState: ChangePhoneUiState,
    onPhoneChange: (String) -> Unit,
    onSave: () -> Unit,
    onRetryLoad: () -> Unit,
) {
    // The intro text is emitted into the caller's Column rather than the card, so the outer
    // spacedBy gap separates it from the card.
    Text(stringResource(R.string.merchant_change_phone_intro), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(DorlarenSpacing.lg), verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md)) {
            // Loading, a failed fetch and a missing phone each get their own
            // message instead of reading as a blank value.
            Text(
                when {
                    // Order matters here: if isLoadingCurrent and currentLoadFailed are both true,
                    // the loading message wins. The later isNullOrBlank branch excludes null
                    // before the !! assertion.
                    uiState.isLoadingCurrent -> stringResource(R.string.merchant_change_phone_current_loading)
                    uiState.currentLoadFailed -> stringResource(R.string.merchant_change_phone_current_unavailable)
                    !uiState.currentPhone.isNullOrBlank() ->
                        stringResource(R.string.merchant_change_phone_current, bidiIsolate(uiState.currentPhone!!))
                    else -> stringResource(R.string.merchant_change_phone_current_none)
                },
                style = MaterialTheme.typography.bodyMedium,
            )
            // The retry button appears only after a failed fetch and keeps a minimum height of
            // DorlarenSize.touch.
            if (uiState.currentLoadFailed) {
                TextButton(onClick = onRetryLoad, modifier = Modifier.heightIn(min = DorlarenSize.touch)) {
                    Text(stringResource(R.string.merchant_retry_button))
                }
            }
            // A literal errorMessage takes precedence over the errorRes resource. For example, if
            // both are set, only errorMessage is shown, and if both are null the field shows no
            // error state.
            val error = uiState.errorMessage ?: uiState.errorRes?.let { stringResource(it) }
            // The LTR text direction keeps digits and a leading plus sign in typed order under
            // right-to-left locales. The keyboard's Done action calls onSave, just as the button
            // does.
            OutlinedTextField(
                value = uiState.phoneInput,
                onValueChange = onPhoneChange,
                modifier = fieldErrorModifier(error),
                textStyle = MaterialTheme.typography.bodyLarge.copy(textDirection = TextDirection.Ltr),
                label = { Text(stringResource(R.string.merchant_change_phone_new_label)) },
                leadingIcon = { Icon(Icons.Outlined.Phone, contentDescription = null) },
                supportingText = error?.let { message -> { ErrorSupportingText(message) } },
                isError = error != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { onSave() }),
                singleLine = true,
            )
            // Disabling the button while isSaving blocks repeat taps until the view model clears
            // the flag.
            Button(onClick = onSave, modifier = Modifier.fillMaxWidth().heightIn(min = DorlarenSize.buttonLarge), enabled = !uiState.isSaving) {
                SaveButtonLabel(uiState)
            }
        }
    }
}

/** While a save runs, a spinner replaces the label. */
@Composable
private fun RowScope.SaveButtonLabel(uiState: ChangePhoneUiState) {
    // The RowScope receiver matches the Button content lambda, and the onPrimary tint gives the
    // spinner the same colour the label would have on the button.
    if (uiState.isSaving) {
        CircularProgressIndicator(modifier = Modifier.size(DorlarenSize.icon), color = MaterialTheme.colorScheme.onPrimary)
    } else {
        Text(stringResource(R.string.merchant_change_phone_save))
    }
}

@Composable
private fun DoneCard(uiState: ChangePhoneUiState, onDone: () -> Unit) {
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(DorlarenSpacing.lg), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md)) {
            Icon(Icons.Outlined.CheckCircle, contentDescription = null, modifier = Modifier.size(DorlarenSize.iconLarge), tint = MaterialTheme.colorScheme.primary)
            // The confirmation formats currentPhone rather than phoneInput, and a null value
            // becomes an empty string.
            Text(stringResource(R.string.merchant_change_phone_done, bidiIsolate(uiState.currentPhone ?: "")), style = MaterialTheme.typography.bodyLarge)
            // onDone is the onBack passed into the content, so confirming leaves the screen.
            Button(onClick = onDone, modifier = Modifier.fillMaxWidth().heightIn(min = DorlarenSize.buttonLarge)) { Text(stringResource(R.string.merchant_change_phone_done_action)) }
        }
    }
}
