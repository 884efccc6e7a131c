package com.dorlaren.merchant.ui.account

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Calls onDismissSignOut when tapped and holds no state of its own.
 */
private class DismissSignOutButton(
    private val onDismissSignOut: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = onDismissSignOut) { }
    }
}
