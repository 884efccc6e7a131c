/*
 * Shows a card with two status rows: whether notifications are granted and whether the app is
 * exempt from battery optimization. The notification state comes in as its own Boolean, while the
 * battery state is read from uiState. The card keeps no state of its own and only forwards taps to
 * the two callbacks. Each row pairs a status string with a tone: Success when the flag is true,
 * and Danger (notifications) or Warning (battery) when it is false.
 */
package com.dorlaren.merchant.ui.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BatteryAlert
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material.icons.outlined.NotificationsOff
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.merchant.R
import com.dorlaren.merchant.ui.components.SettingsRow
import com.dorlaren.merchant.ui.components.StatusTone

/**
 * Both flags are read on each recomposition and never re-checked here, so the caller must pass
 * fresh values, for example after the user returns from the settings it opened.
 */
@Composable
internal fun AccountNotificationsCard(
    notificationsGranted: Boolean,
    onNotificationSettings: () -> Unit,
    uiState: AccountUiState,
    onBatterySettings: () -> Unit,
) {
    DorlarenCard(Modifier.fillMaxWidth()) {
        // Only horizontal padding is set, so vertical spacing comes from the rows themselves and
        // from the button's bottom padding.
        Column(Modifier.padding(horizontal = DorlarenSpacing.md)) {
            SettingsRow(
                stringResource(R.string.merchant_account_notification_channel),
                if (notificationsGranted) Icons.Outlined.NotificationsActive else Icons.Outlined.NotificationsOff,
                // The row only opens the settings while notifications are not granted
                if (notificationsGranted) Modifier else Modifier.clickable(onClick = onNotificationSettings),
                status = stringResource(
                    if (notificationsGranted) R.string.merchant_account_notification_channel_enabled
                    else R.string.merchant_account_notification_channel_disabled
                ),
                tone = if (notificationsGranted) StatusTone.Success else StatusTone.Danger,
            )
            HorizontalDivider()
            // This row gets no click modifier, so tapping it does nothing; the button below is the
            // only route to onBatterySettings.
            SettingsRow(
                stringResource(R.string.merchant_account_battery_optimization),
                Icons.Outlined.BatteryAlert,
                status = stringResource(
                    if (uiState.isBatteryOptimizedExempt) R.string.merchant_account_battery_exempted
                    else R.string.merchant_account_battery_not_exempted
                ),
                tone = if (uiState.isBatteryOptimizedExempt) StatusTone.Success else StatusTone.Warning,
            )
            // Once isBatteryOptimizedExempt becomes true, the button leaves the layout and the
            // card ends with the status row.
            if (!uiState.isBatteryOptimizedExempt) {
                // heightIn keeps the button at least DorlarenSize.touch tall, and the bottom
                // padding keeps it off the card's lower edge, since the Column adds no vertical
                // padding.
                OutlinedButton(
                    onClick = onBatterySettings,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = DorlarenSpacing.md)
                        .heightIn(min = DorlarenSize.touch),
                ) {
                    // The button reuses the row's title string as its label.
                    Text(stringResource(R.string.merchant_account_battery_optimization))
                }
            }
        }
    }
}
