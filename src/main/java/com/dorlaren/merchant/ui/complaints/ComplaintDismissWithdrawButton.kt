/*
 * Renders a plain text button labelled with the shared cancel string that only calls
 * onDismissWithdraw when tapped, so the caller owns what dismissing does.
 */
package com.dorlaren.merchant.ui.complaints

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.merchant.R

// Dismiss button for cancelling a complaint withdrawal.
@Composable
internal fun ComplaintDismissWithdrawButton(onDismissWithdraw: () -> Unit) {
    TextButton(onClick = onDismissWithdraw) {
        Text(stringResource(R.string.merchant_action_cancel))
    }
}
