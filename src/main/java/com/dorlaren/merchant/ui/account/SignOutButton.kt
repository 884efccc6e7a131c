/*
 * Renders the sign-out confirm button as an error-coloured button that runs the confirm callback
 * on tap and shows a spinner in place of its label while isSigningOut is true. uiState is a
 * constructor value, so a new instance must be built for the button to reflect a changed
 * signing-out flag.
 */
package com.dorlaren.merchant.ui.account

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.merchant.R

internal class SignOutButton(
    private val onConfirmSignOut: () -> Unit,
    private val uiState: AccountUiState,
) {
    @Composable
    operator fun invoke() {
        Button(
            onClick = onConfirmSignOut,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.error,
            ),
        ) {
            // The spinner replaces the label, so the button shows one or the other, never both.
            if (uiState.isSigningOut) {
                // DorlarenSize.icon keeps the spinner icon-sized inside the button.
                CircularProgressIndicator(
                    modifier = Modifier.size(DorlarenSize.icon),
                    color = MaterialTheme.colorScheme.onError,
                )
            } else {
                Text(stringResource(R.string.merchant_account_sign_out))
            }
        }
    }
}
