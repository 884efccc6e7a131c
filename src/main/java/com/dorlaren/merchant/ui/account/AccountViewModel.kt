/*
 * Holds the account screen's state in one StateFlow and changes it only through copy-based
 * updates. Construction seeds the email, store name and theme from the session manager, then
 * starts loading the session list, plus the escalation phone lookup when the current access can
 * manage the store. Network work runs in viewModelScope and writes its result back into the same
 * state, while the dialog, theme, email and battery checks update it at once. Sign-out closes the
 * dialog, waits for the repository, clears the busy flag and only then calls the supplied
 * callback.
 */
package com.dorlaren.merchant.ui.account

import android.content.Context
import android.os.PowerManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.theme.ThemePreference
import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository
import com.dorlaren.merchant.notification.NotificationHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AccountViewModel(
    private val repository: MerchantRepository,
    private val sessionManager: SessionManager
) : ViewModel() {

    /**
     * A missing email or store name starts as an empty string.
     */
    private val _uiState = MutableStateFlow(
        AccountUiState(
            email = sessionManager.getUserEmail() ?: "",
            storeName = sessionManager.storeName ?: "",
            themePreference = sessionManager.themePreference.value
        )
    )
    val uiState: StateFlow<AccountUiState> = _uiState.asStateFlow()

    init {
        // Checked once at construction, so without store access the phone is never requested.
        if (sessionManager.access.value.canManageStore) loadEscalationPhone()
        loadSessions()
    }

    private fun loadEscalationPhone() {
        viewModelScope.launch {
            // A failed lookup clears the phone rather than keeping a stale one.
            val info = repository.getStoreDetails().getOrNull()
            _uiState.update { it.copy(escalationPhone = info?.branch?.phone) }
        }
    }

    fun loadSessions() {
        viewModelScope.launch {
            // Clearing the old error first keeps a retry from showing a stale message while it
            // loads.
            _uiState.update { it.copy(isLoadingSessions = true, sessionsErrorRes = null) }
            repository.getSessions()
                .onSuccess { resp ->
                    _uiState.update { it.copy(sessions = resp.items, isLoadingSessions = false) }
                }
                .onFailure { e ->
                    _uiState.update {
                        // On failure the previous sessions list stays in place; only the error and
                        // loading flag change.
                        it.copy(sessionsErrorRes = apiErrorFallbackRes(e), isLoadingSessions = false)
                    }
                }
        }
    }

    fun revokeSession(sessionId: String) {
        viewModelScope.launch {
            // Only one id is tracked, so overlapping revokes share this marker and the first to
            // finish clears it.
            _uiState.update { it.copy(revokingSessionId = sessionId) }
            // The row goes only once the server has signed the device out.
            val signedOut = repository.deleteSession(sessionId).isSuccess
            _uiState.update {
                it.copy(
                    sessions = if (signedOut) it.sessions.filter { s -> s.id != sessionId } else it.sessions,
                    revokingSessionId = null
                )
            }
        }
    }

    /** Posts a test notification and records when it was sent. */
    fun sendTestNotification(context: Context) {
        NotificationHelper.postTestNotification(context)
        _uiState.update { it.copy(testNotificationSentAt = System.currentTimeMillis()) }
    }

    fun refreshEmail() {
        // A null from the session manager keeps the email already shown.
        _uiState.update { it.copy(email = sessionManager.getUserEmail() ?: it.email) }
    }

    fun setThemePreference(preference: ThemePreference) {
        // Saved through the session manager before the state mirrors it.
        sessionManager.setThemePreference(preference)
        _uiState.update { it.copy(themePreference = preference) }
    }

    fun checkBatteryOptimization(context: Context) {
        val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
        // A missing PowerManager counts as not exempt.
        val ignoring = pm?.isIgnoringBatteryOptimizations(context.packageName) == true
        _uiState.update { it.copy(isBatteryOptimizedExempt = ignoring) }
    }

    fun promptSignOut() {
        _uiState.update { it.copy(showSignOutDialog = true) }
    }

    fun dismissSignOutDialog() {
        _uiState.update { it.copy(showSignOutDialog = false) }
    }

    fun confirmSignOut(onSignedOut: () -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(showSignOutDialog = false, isSigningOut = true) }
            // Its return value is not inspected, and the callback follows once it returns.
            repository.signOut()
            _uiState.update { it.copy(isSigningOut = false) }
            onSignedOut()
        }
    }
}
