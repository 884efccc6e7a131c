package com.dorlaren.merchant.ui.account

import androidx.annotation.StringRes
import com.dorlaren.core.theme.ThemePreference
import com.dorlaren.merchant.data.model.SessionSummary

/**
 * Defaults describe the state before data arrives: sessions are loading, and nothing is being
 * signed out or revoked.
 */
data class AccountUiState(
    val email: String = "",
    val storeName: String = "",
    val escalationPhone: String? = null,
    val isBatteryOptimizedExempt: Boolean = false,
    val isSigningOut: Boolean = false,
    val showSignOutDialog: Boolean = false,
    val sessions: List<SessionSummary> = emptyList(),
    val isLoadingSessions: Boolean = true,
    // Resource id of the sessions error message, resolved in the screen.
    @param:StringRes val sessionsErrorRes: Int? = null,
    val revokingSessionId: String? = null,
    // Time the last test notification was sent.
    val testNotificationSentAt: Long? = null,
    val themePreference: ThemePreference = ThemePreference.FollowDevice,
)
