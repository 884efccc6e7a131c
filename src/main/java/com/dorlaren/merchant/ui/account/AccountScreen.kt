/*
 * Renders the merchant account settings screen and connects it to AccountViewModel and to Android
 * system settings. AccountScreen collects the view model's UI state and, on entering composition,
 * asks for a battery-optimization check and an email refresh. It then builds remembered callbacks
 * that either call the view model or launch settings intents. It hands the state, flags and
 * callbacks to AccountScreenContent, which lays out the sections in one scrolling column. The card
 * composables only read AccountUiState and forward taps, so every change flows back through the
 * callbacks.
 */
package com.dorlaren.merchant.ui.account

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.ReportProblem
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.ThemePreference
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.SectionHeading
import com.dorlaren.core.ui.ThemePreferenceSection
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.R
import com.dorlaren.merchant.notification.NotificationHelper
import com.dorlaren.merchant.ui.components.SettingsRow
import com.dorlaren.merchant.ui.components.rememberNotificationPermissionGranted

/**
 * This is the stateful entry point. The navigation callbacks default to no-ops, and the
 * change-email and change-phone rows stay hidden unless their flags are set, so a caller opts in
 * to each of them.
 */
@Composable
fun AccountScreen(
    viewModel: AccountViewModel,
    onSignedOut: () -> Unit,
    onSubscriptionClick: () -> Unit = {},
    onStoreProfileClick: () -> Unit = {},
    onComplaintsClick: () -> Unit = {},
    onChangeEmailClick: () -> Unit = {},
    onChangePhoneClick: () -> Unit = {},
    showStoreManagement: Boolean = true,
    showChangeEmail: Boolean = false,
    showChangePhone: Boolean = false,
) {
    // collectAsState recomposes the screen on each new state emission, and every card below reads
    // from this single snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val notificationsGranted = rememberNotificationPermissionGranted()

    // Keyed on Unit, so it runs when the screen enters composition and not on every recomposition.
    // The battery check receives the current context, and the email refresh follows it in the same
    // coroutine.
    LaunchedEffect(Unit) {
        viewModel.checkBatteryOptimization(context)
        viewModel.refreshEmail()
    }

    // Remembered per context, so each recomposition passes AccountScreenContent the same lambda
    // instance instead of a new one.
    val onNotificationSettings = remember(context) {
        {
            // The package-name extra tells the settings screen which app's notification page to
            // open.
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            }
            context.startActivity(intent)
        }
    }

    val onBatterySettings = remember(context) {
        {
            // The package: URI scheme identifies this app to the direct exemption request.
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                data = Uri.parse("package:${context.packageName}")
            }
            // Fall back to the general battery optimization list when the direct request can't be opened.
            val launched = runCatching { context.startActivity(intent) }.isSuccess
            if (!launched) {
                context.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
            }
        }
    }

    val onSoundSettings = remember(context) {
        {
            // This opens settings for the orders channel only, not for the app as a whole, so
            // sound changes made there apply to that channel.
            val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                putExtra(Settings.EXTRA_CHANNEL_ID, NotificationHelper.CHANNEL_ID_ORDERS)
            }
            context.startActivity(intent)
        }
    }

    // Keyed on both the view model and the context because the lambda captures both, and a change
    // in either gives a new lambda.
    val onTestNotification = remember(viewModel, context) {
        { viewModel.sendTestNotification(context) }
    }
    // Bound method references are remembered on the view model so their identity stays the same
    // across recompositions.
    val onThemePreferenceChange = remember(viewModel) { viewModel::setThemePreference }
    val onRevokeSession = remember(viewModel) { viewModel::revokeSession }
    val onPromptSignOut = remember(viewModel) { viewModel::promptSignOut }
    val onDismissSignOut = remember(viewModel) { viewModel::dismissSignOutDialog }
    // Also keyed on onSignedOut. Without that key, a new callback from the caller would be ignored
    // and the first captured one would still run after sign-out is confirmed.
    val onConfirmSignOut = remember(viewModel, onSignedOut) {
        { viewModel.confirmSignOut(onSignedOut = onSignedOut) }
    }

    AccountScreenContent(
        uiState = uiState,
        notificationsGranted = notificationsGranted,
        showStoreManagement = showStoreManagement,
        showChangeEmail = showChangeEmail,
        onChangeEmailClick = onChangeEmailClick,
        showChangePhone = showChangePhone,
        onChangePhoneClick = onChangePhoneClick,
        onNotificationSettings = onNotificationSettings,
        onBatterySettings = onBatterySettings,
        onSoundSettings = onSoundSettings,
        onTestNotification = onTestNotification,
        onThemePreferenceChange = onThemePreferenceChange,
        onStoreProfileClick = onStoreProfileClick,
        onSubscriptionClick = onSubscriptionClick,
        onComplaintsClick = onComplaintsClick,
        onRevokeSession = onRevokeSession,
        onPromptSignOut = onPromptSignOut,
        onDismissSignOut = onDismissSignOut,
        onConfirmSignOut = onConfirmSignOut,
    )
}

/**
 * This stateless layout holds no view model and reads only the given AccountUiState and flags.
 * Every callback defaults to a no-op, so any state can be rendered directly.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountScreenContent(
    uiState: AccountUiState,
    notificationsGranted: Boolean,
    showStoreManagement: Boolean = true,
    showChangeEmail: Boolean = false,
    onChangeEmailClick: () -> Unit = {},
    showChangePhone: Boolean = false,
    onChangePhoneClick: () -> Unit = {},
    onNotificationSettings: () -> Unit = {},
    onBatterySettings: () -> Unit = {},
    onSoundSettings: () -> Unit = {},
    onTestNotification: () -> Unit = {},
    onThemePreferenceChange: (ThemePreference) -> Unit = {},
    onStoreProfileClick: () -> Unit = {},
    onSubscriptionClick: () -> Unit = {},
    onComplaintsClick: () -> Unit = {},
    onRevokeSession: (String) -> Unit = {},
    onPromptSignOut: () -> Unit = {},
    onDismissSignOut: () -> Unit = {},
    onConfirmSignOut: () -> Unit = {},
) {
    Scaffold(
        topBar = { CenterAlignedTopAppBar(title = { Text(stringResource(R.string.merchant_account_title)) }) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.xxl),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.section),
            horizontalAlignment = Alignment.Start,
        ) {
            AccountIdentityCard(
                uiState = uiState,
                showChangeEmail = showChangeEmail,
                onChangeEmailClick = onChangeEmailClick,
                showChangePhone = showChangePhone,
                onChangePhoneClick = onChangePhoneClick,
            )

            AccountSection(title = stringResource(R.string.merchant_account_notifications_section)) {
                AccountNotificationsCard(
                    notificationsGranted = notificationsGranted,
                    onNotificationSettings = onNotificationSettings,
                    uiState = uiState,
                    onBatterySettings = onBatterySettings,
                )
            }

            AccountSection(title = stringResource(R.string.merchant_account_sound_section)) {
                AccountSoundCard(
                    onSoundSettings = onSoundSettings,
                    uiState = uiState,
                    onTestNotification = onTestNotification,
                )
            }

            ThemePreferenceSection(
                selectedPreference = uiState.themePreference,
                onPreferenceChange = onThemePreferenceChange,
            )

            // The store management card is the only section hidden by a flag, and it shows by
            // default.
            if (showStoreManagement) {
                AccountDetailsCard(
                    uiState = uiState,
                    onStoreProfileClick = onStoreProfileClick,
                    onSubscriptionClick = onSubscriptionClick,
                    onComplaintsClick = onComplaintsClick,
                )
            }

            AccountSection(title = stringResource(R.string.merchant_account_linked_devices_section)) {
                // LinkedDevicesCardContent returns a composable lambda, and the trailing
                // parentheses invoke it at once. Without them the lambda would be built but
                // nothing drawn.
                LinkedDevicesCardContent(
                    uiState = uiState,
                    onRevokeSession = onRevokeSession,
                )()
            }

            AccountSection(title = stringResource(R.string.merchant_account_terms_section)) {
                TermsLinksCard()
            }

            Button(
                onClick = onPromptSignOut,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = DorlarenSize.buttonLarge),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.error,
                    contentColor = MaterialTheme.colorScheme.onError,
                ),
            ) {
                Text(stringResource(R.string.merchant_account_sign_out))
            }
            // This adds bottom space after the sign-out button, on top of the column's own
            // vertical padding.
            Spacer(Modifier.height(DorlarenSpacing.lg))
        }

        // The dialog is drawn only while the state's flag is set. A dismiss request from an
        // outside tap or back press goes to the same handler the dismiss button receives. The
        // confirm button also receives uiState.
        if (uiState.showSignOutDialog) {
            AlertDialog(
                onDismissRequest = onDismissSignOut,
                confirmButton = { SignOutButton(onConfirmSignOut = onConfirmSignOut, uiState = uiState)() },
                dismissButton = { DismissSignOutButton(onDismissSignOut = onDismissSignOut)() },
                title = { Text(stringResource(R.string.merchant_account_sign_out_confirm_title)) },
                text = { Text(stringResource(R.string.merchant_account_sign_out_confirm_body)) },
            )
        }
    }
}

/**
 * Each optional row is preceded by a divider, so dividers only appear between rows. With both
 * change flags off and a blank store name, the card shows just the email row.
 */
@Composable
private fun AccountIdentityCard(
    uiState: AccountUiState,
    showChangeEmail: Boolean,
    onChangeEmailClick: () -> Unit,
    showChangePhone: Boolean,
    onChangePhoneClick: () -> Unit,
) {
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(horizontal = DorlarenSpacing.md)) {
            SettingsRow(
                title = bidiIsolate(uiState.email),
                leadingIcon = Icons.Outlined.Email,
                subtitle = stringResource(R.string.merchant_account_email),
            )
            if (showChangeEmail) {
                HorizontalDivider()
                SettingsRow(
                    modifier = Modifier.clickable(onClick = onChangeEmailClick),
                    title = stringResource(R.string.merchant_account_change_email_row),
                    leadingIcon = Icons.Outlined.Edit,
                    trailing = {
                        NavigationChevron()
                    },
                )
            }
            if (showChangePhone) {
                HorizontalDivider()
                SettingsRow(
                    modifier = Modifier.clickable(onClick = onChangePhoneClick),
                    title = stringResource(R.string.merchant_account_change_phone_row),
                    leadingIcon = Icons.Outlined.Phone,
                    subtitle = stringResource(R.string.merchant_account_change_phone_hint),
                    trailing = {
                        NavigationChevron()
                    },
                )
            }
            // isNotBlank skips both empty and whitespace-only names, such as "  ", so no empty
            // store row is drawn.
            if (uiState.storeName.isNotBlank()) {
                HorizontalDivider()
                SettingsRow(
                    title = uiState.storeName,
                    leadingIcon = Icons.Outlined.Storefront,
                    subtitle = stringResource(R.string.merchant_account_store),
                )
            }
        }
    }
}

/**
 * The first row only shows information and has no click handler. The other three rows navigate
 * through their callbacks.
 */
@Composable
private fun AccountDetailsCard(
    uiState: AccountUiState,
    onStoreProfileClick: () -> Unit,
    onSubscriptionClick: () -> Unit,
    onComplaintsClick: () -> Unit,
) {
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(horizontal = DorlarenSpacing.md)) {
            // A null, empty or whitespace-only escalation phone falls back to the empty-state
            // text. takeIf turns " " into null, and the elvis operator then supplies the resource
            // string.
            SettingsRow(
                title = uiState.escalationPhone?.takeIf { it.isNotBlank() }
                    ?: stringResource(R.string.merchant_account_escalation_phone_empty),
                leadingIcon = Icons.Outlined.CheckCircle,
                subtitle = stringResource(R.string.merchant_account_escalation_phone_hint),
            )
            HorizontalDivider()
            SettingsRow(
                modifier = Modifier.clickable(onClick = onStoreProfileClick),
                title = stringResource(R.string.merchant_account_store_profile_link),
                leadingIcon = Icons.Outlined.Storefront,
                trailing = {
                    NavigationChevron()
                },
            )
            HorizontalDivider()
            SettingsRow(
                modifier = Modifier.clickable(onClick = onSubscriptionClick),
                title = stringResource(R.string.merchant_account_subscription_link),
                leadingIcon = Icons.AutoMirrored.Outlined.ReceiptLong,
                trailing = {
                    NavigationChevron()
                },
            )
            HorizontalDivider()
            SettingsRow(
                modifier = Modifier.clickable(onClick = onComplaintsClick),
                title = stringResource(R.string.merchant_account_complaints_row),
                leadingIcon = Icons.Outlined.ReportProblem,
                trailing = {
                    NavigationChevron()
                },
            )
        }
    }
}

/**
 * Shows exactly one of three states, checked in order. Loading wins over an error, and an error
 * hides the session list.
 */
@Composable
internal fun LinkedDevicesCard(
    uiState: AccountUiState,
    onRevokeSession: (String) -> Unit,
) {
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(horizontal = DorlarenSpacing.md)) {
            when {
                uiState.isLoadingSessions -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(DorlarenSpacing.lg),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(DorlarenSize.icon))
                    }
                }

                uiState.sessionsErrorRes != null -> {
                    Text(
                        text = stringResource(uiState.sessionsErrorRes ?: R.string.merchant_error_generic),
                        modifier = Modifier.padding(DorlarenSpacing.lg),
                        color = MaterialTheme.colorScheme.error,
                    )
                }

                else -> {
                    // With no sessions and no error, this branch draws nothing and the card stays
                    // empty. The index check puts dividers only between rows, so three sessions
                    // give two dividers.
                    uiState.sessions.forEachIndexed { index, session ->
                        if (index > 0) {
                            HorizontalDivider()
                        }
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = DorlarenSize.touch)
                                .padding(vertical = DorlarenSpacing.sm),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.Devices,
                                contentDescription = null,
                                modifier = Modifier.size(DorlarenSize.icon),
                                tint = MaterialTheme.colorScheme.primary,
                            )
                            Spacer(modifier = Modifier.width(DorlarenSpacing.md))
                            Column(modifier = Modifier.weight(1f)) {
                                // A null or blank device label falls back to the
                                // linked-device-current string. The current session's label is
                                // drawn semibold to set it apart.
                                Text(
                                    text = session.device_label
                                        ?.takeIf { it.isNotBlank() }
                                        ?: stringResource(R.string.merchant_account_linked_device_current),
                                    style = MaterialTheme.typography.bodyLarge,
                                    fontWeight = if (session.is_current) FontWeight.SemiBold else FontWeight.Normal,
                                )
                                // last_seen_at is put into the string resource as it is, with no
                                // date formatting here.
                                Text(
                                    text = stringResource(
                                        R.string.merchant_account_linked_device_last_seen,
                                        session.last_seen_at,
                                    ),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            // The current session gets no sign-out button, so this list offers no
                            // way to revoke the session the app is running in.
                            if (!session.is_current) {
                                TextButton(
                                    onClick = remember(onRevokeSession, session) {
                                        { onRevokeSession(session.id) }
                                    },
                                    enabled = uiState.revokingSessionId != session.id,
                                ) {
                                    Text(stringResource(R.string.merchant_account_linked_device_sign_out))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Stacks a section heading above its content with medium spacing. It is used for each titled group
 * in the content column.
 */
@Composable
private fun AccountSection(
    title: String,
    content: @Composable () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
    ) {
        SectionHeading(title)
        content()
    }
}

/**
 * Serves as the trailing slot of every navigable row in this file.
 */
@Composable
internal fun NavigationChevron() {
    // An auto-mirrored forward arrow, so it points toward the destination in either layout
    // direction. It is decorative, and the row text says where the tap leads.
    Icon(
        imageVector = Icons.AutoMirrored.Outlined.KeyboardArrowRight,
        contentDescription = null,
        modifier = Modifier.size(DorlarenSize.icon),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
