/*
 * Shows a card with two tappable rows: one opens sound customization and the other asks for a test
 * notification. The card keeps no state, and each tap goes straight to its callback. uiState is
 * read only for testNotificationSentAt, which decides whether the second row shows a status text.
 */
package com.dorlaren.merchant.ui.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.merchant.R
import com.dorlaren.merchant.ui.components.SettingsRow

@Composable
internal fun AccountSoundCard(
    onSoundSettings: () -> Unit,
    uiState: AccountUiState,
    onTestNotification: () -> Unit,
) {
    DorlarenCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(horizontal = DorlarenSpacing.md)) {
            // Title, icon and modifier are passed by position, and the trailing lambda supplies
            // the row's trailing content.
            SettingsRow(
                stringResource(R.string.merchant_account_sound_customize),
                Icons.Outlined.Settings,
                Modifier.clickable(onClick = onSoundSettings),
            ) {
                // The chevron is decorative, so it has no content description and the row's title
                // carries the meaning.
                Icon(Icons.Outlined.ChevronRight, contentDescription = null)
            }
            HorizontalDivider()
            // The fourth positional argument is the status text. Only whether
            // testNotificationSentAt is null matters here, not its value: null gives no status,
            // and any non-null value shows the sent text.
            SettingsRow(
                stringResource(R.string.merchant_account_send_test_notification),
                Icons.Outlined.NotificationsActive,
                Modifier.clickable(onClick = onTestNotification),
                // Shown once a test notification has been sent
                if (uiState.testNotificationSentAt != null) {
                    stringResource(R.string.merchant_account_test_notification_sent)
                } else {
                    null
                },
            ) {
                // This is the same trailing chevron as the first row, so both rows look the same.
                Icon(Icons.Outlined.ChevronRight, contentDescription = null)
            }
        }
    }
}
