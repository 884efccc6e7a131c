package com.dorlaren.core.session

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import com.dorlaren.core.theme.ThemePreference

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The signed-in session (token, ids, email, language, region) and the theme choice, kept in
 * SharedPreferences. Apps add their own keys through the [saveSession] editor and drop them in
 * [removeAppSessionKeys].
 *
 * Encrypted preferences are not available in this build, so everything lives in the plain
 * [fallbackFileName] file; [secureFileName] is the encrypted file's name and stays unused.
 */
open class SessionStore(
    context: Context,
    @Suppress("UNUSED_PARAMETER") secureFileName: String,
    fallbackFileName: String,
) {
    protected val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(fallbackFileName, Context.MODE_PRIVATE)

    private val _signedIn = MutableStateFlow(isLoggedIn())
    /** True while a session token is stored; flips on [saveSession] and [clearSession]. */
    val signedIn: StateFlow<Boolean> = _signedIn.asStateFlow()

    private val _themePreference = MutableStateFlow(readThemePreference())
    val themePreference: StateFlow<ThemePreference> = _themePreference.asStateFlow()

    /** Sent as the Bearer token; null when signed out. */
    val sessionToken: String?
        get() = prefs.getString(KEY_TOKEN, null)

    fun isLoggedIn(): Boolean = !sessionToken.isNullOrBlank()

    fun getUserEmail(): String? = prefs.getString(KEY_USER_EMAIL, null)

    fun setUserEmail(email: String) = prefs.edit { putString(KEY_USER_EMAIL, email) }

    fun getPreferredLanguage(): String? = prefs.getString(KEY_PREFERRED_LANGUAGE, null)

    fun getRegionId(): String? = prefs.getString(KEY_REGION_ID, null)

    fun setThemePreference(preference: ThemePreference) {
        prefs.edit { putString(KEY_THEME, preference.name) }
        _themePreference.value = preference
    }

    /**
     * Writes a new session in one edit; [extra] adds the app's own keys to the same editor.
     */
    fun saveSession(
        token: String,
        sessionId: String,
        userId: String,
        email: String,
        regionId: String?,
        preferredLanguage: String?,
        extra: SharedPreferences.Editor.() -> Unit = {},
    ) {
        prefs.edit {
            putString(KEY_TOKEN, token)
            putString(KEY_SESSION_ID, sessionId)
            putString(KEY_USER_ID, userId)
            putString(KEY_USER_EMAIL, email)
            putString(KEY_REGION_ID, regionId)
            putString(KEY_PREFERRED_LANGUAGE, preferredLanguage)
            extra()
        }
        _signedIn.value = true
    }

    /**
     * Removes the session keys and the app's keys ([removeAppSessionKeys]); the theme stays.
     */
    fun clearSession() {
        prefs.edit {
            remove(KEY_TOKEN)
            remove(KEY_SESSION_ID)
            remove(KEY_USER_ID)
            remove(KEY_USER_EMAIL)
            remove(KEY_REGION_ID)
            remove(KEY_PREFERRED_LANGUAGE)
            removeAppSessionKeys(this)
        }
        _signedIn.value = false
        onSessionCleared()
    }

    /** Removes the app's per-session keys inside the clearing edit. */
    protected open fun removeAppSessionKeys(editor: SharedPreferences.Editor) {}

    /** Called after the session has been cleared. */
    protected open fun onSessionCleared() {}

    private fun readThemePreference(): ThemePreference {
        val name = prefs.getString(KEY_THEME, null)
        return ThemePreference.entries.firstOrNull { it.name == name } ?: ThemePreference.FollowDevice
    }

    private companion object {
        const val KEY_TOKEN = "session_token"
        const val KEY_SESSION_ID = "session_id"
        const val KEY_USER_ID = "user_id"
        const val KEY_USER_EMAIL = "user_email"
        const val KEY_REGION_ID = "region_id"
        const val KEY_PREFERRED_LANGUAGE = "preferred_language"
        const val KEY_THEME = "theme_preference"
    }
}
