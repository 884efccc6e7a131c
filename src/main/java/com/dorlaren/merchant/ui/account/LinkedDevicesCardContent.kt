/*
 * Captures the account state and a revoke callback taking a String, and on invocation hands both
 * unchanged to LinkedDevicesCard.
 */
package com.dorlaren.merchant.ui.account

import androidx.compose.runtime.Composable

internal class LinkedDevicesCardContent(
    private val uiState: AccountUiState,
    private val onRevokeSession: (String) -> Unit,
) {
    @Composable
    operator fun invoke() {
        LinkedDevicesCard(
            uiState = uiState,
            onRevokeSession = onRevokeSession,
        )
    }
}
