/*
 * Holds a dismiss callback and, when invoked in composition, draws a text button labelled with the
 * cancel string.
 */
package com.dorlaren.merchant.ui.account

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.merchant.R

internal class DismissSignOutButton(
    private val onDismissSignOut: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Tapping only forwards to the held callback.
        TextButton(onClick = onDismissSignOut) { Text(stringResource(R.string.merchant_action_cancel)) }
    }
}
