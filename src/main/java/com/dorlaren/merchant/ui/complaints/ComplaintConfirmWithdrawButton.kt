/*
 * Renders a stateless button in the theme's error colour, labelled with the withdraw action text,
 * whose click runs the caller's callback.
 */
package com.dorlaren.merchant.ui.complaints

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.merchant.R

// Confirm button for withdrawing a complaint.
@Composable
internal fun ComplaintConfirmWithdrawButton(onConfirmWithdraw: () -> Unit) {
    // Each tap calls onConfirmWithdraw directly; no state is held here.
    Button(
        onClick = onConfirmWithdraw,
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
    ) {
        Text(stringResource(R.string.merchant_complaint_withdraw_action))
    }
}
