/*
 * Keeps the merchant's session, store details, cached dashboard summary and device settings in the
 * preferences object `prefs` that `SessionStore` provides, built from the two file names below.
 * Each property maps one key to a getter and setter, and every setter writes its own edit.
 * Permissions are also mirrored into the `access` flow, which `onSessionCleared` resets to
 * `SessionAccess.unknown`. `saveSession` hands the base overload a block that adds the store id
 * and name to the same editor. `removeAppSessionKeys` lists which keys a session clear wipes, and
 * anything left out of it persists.
 */
package com.dorlaren.merchant.data.local

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import com.dorlaren.core.session.SessionStore
import com.dorlaren.merchant.data.model.SessionAccess

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Manages the merchant's session token and store metadata securely.
 */
class SessionManager(context: Context) : SessionStore(context, SECURE_FILE_NAME, FALLBACK_FILE_NAME) {

    /**
     * Seeded from stored permissions when the object is built, so collectors see the saved state
     * before any setter runs. This works because the base constructor has already set up `prefs`.
     */
    private val _access = MutableStateFlow(readAccess())
    val access: StateFlow<SessionAccess> = _access.asStateFlow()

    /**
     * Permissions granted to the active session. Setting a value also updates [access].
     */
    var permissions: Set<String>?
        get() = prefs.getStringSet(KEY_PERMISSIONS, null)?.toSet()
        set(value) {
            // A null value removes the key, so the getter returns null rather than an empty set.
            // Both directions go through `toSet()`, so the set given to or returned from
            // preferences is never the caller's own instance.
            prefs.edit { if (value == null) remove(KEY_PERMISSIONS) else putStringSet(KEY_PERMISSIONS, value.toSet()) }
            // Set from the caller's value right after the edit, so the flow matches the stored key
            // without reading it back.
            _access.value = SessionAccess(value)
        }

    /**
     * Uses the same conversion as the `permissions` getter, so the first flow value matches what
     * that getter would return.
     */
    private fun readAccess(): SessionAccess =
        SessionAccess(prefs.getStringSet(KEY_PERMISSIONS, null)?.toSet())

    /**
     * Writing null removes the key. When `store_id` is absent, the `storeId` getter falls back to
     * this value.
     */
    var storeRef: String?
        get() = prefs.getString(KEY_STORE_REF, null)
        set(value) = prefs.edit { putString(KEY_STORE_REF, value) }

    /**
     * Cleared with the session, unlike `fcmDeviceToken`.
     */
    var registeredDeviceId: String?
        get() = prefs.getString(KEY_DEVICE_ID, null)
        set(value) = prefs.edit { putString(KEY_DEVICE_ID, value) }

    var fcmDeviceToken: String?
        get() = prefs.getString(KEY_FCM_TOKEN, null)
        set(value) = prefs.edit { putString(KEY_FCM_TOKEN, value) }

    /**
     * Reads 0 until it is first written, and it is kept across session clears.
     */
    var lastUpdatedTime: Long
        get() = prefs.getLong(KEY_LAST_UPDATED, 0L)
        set(value) = prefs.edit { putLong(KEY_LAST_UPDATED, value) }
    // Store info
    var storeId: String?
        get() = prefs.getString(KEY_STORE_ID, storeRef)
        set(value) = prefs.edit { putString(KEY_STORE_ID, value) }

    /**
     * Returns an empty string rather than null when the key is absent, including after a session
     * clear.
     */
    var storeName: String?
        get() = prefs.getString(KEY_STORE_NAME, "")
        set(value) = prefs.edit { putString(KEY_STORE_NAME, value) }

    var storeCurrency: String?
        get() = prefs.getString(KEY_STORE_CURRENCY, null)
        set(value) = prefs.edit { putString(KEY_STORE_CURRENCY, value) }

    var storeTypeId: String?
        get() = prefs.getString(KEY_STORE_TYPE_ID, null)
        set(value) = prefs.edit { putString(KEY_STORE_TYPE_ID, value) }

    var hasPromptedForNotificationPermission: Boolean
        get() = prefs.getBoolean(KEY_NOTIFICATION_PROMPTED, false)
        set(value) = prefs.edit { putBoolean(KEY_NOTIFICATION_PROMPTED, value) }

    /**
     * Reads 0 when never written, and it is kept across session clears.
     */
    var lastOrdersFetchTime: Long
        get() = prefs.getLong(KEY_LAST_ORDERS_FETCH, 0L)
        set(value) = prefs.edit { putLong(KEY_LAST_ORDERS_FETCH, value) }

    /**
     * The cached Int getters return 0 both when the value is absent and when it is really zero, so
     * `hasCachedSummary` tells the two cases apart.
     */
    var cachedTodayOrdersCount: Int
        get() = prefs.getInt(KEY_SUMMARY_TODAY_COUNT, 0)
        set(value) = prefs.edit { putInt(KEY_SUMMARY_TODAY_COUNT, value) }

    var cachedWeekSalesAmountMinor: Int
        get() = prefs.getInt(KEY_SUMMARY_WEEK_SALES_AMOUNT, 0)
        set(value) = prefs.edit { putInt(KEY_SUMMARY_WEEK_SALES_AMOUNT, value) }

    var cachedWeekSalesCurrency: String?
        get() = prefs.getString(KEY_SUMMARY_WEEK_SALES_CURRENCY, null)
        set(value) = prefs.edit { putString(KEY_SUMMARY_WEEK_SALES_CURRENCY, value) }

    var cachedWeekWindowDays: Int
        get() = prefs.getInt(KEY_SUMMARY_WEEK_WINDOW_DAYS, 0)
        set(value) = prefs.edit { putInt(KEY_SUMMARY_WEEK_WINDOW_DAYS, value) }

    var cachedTopProductName: String?
        get() = prefs.getString(KEY_SUMMARY_TOP_PRODUCT_NAME, null)
        set(value) = prefs.edit { putString(KEY_SUMMARY_TOP_PRODUCT_NAME, value) }

    var cachedTopProductWindowDays: Int
        get() = prefs.getInt(KEY_SUMMARY_TOP_PRODUCT_WINDOW_DAYS, 0)
        set(value) = prefs.edit { putInt(KEY_SUMMARY_TOP_PRODUCT_WINDOW_DAYS, value) }

    /**
     * Should be set whenever summary values are written, because their 0 defaults cannot be told
     * apart from real zeros.
     */
    var hasCachedSummary: Boolean
        get() = prefs.getBoolean(KEY_SUMMARY_CACHED, false)
        set(value) = prefs.edit { putBoolean(KEY_SUMMARY_CACHED, value) }

    var cachedStoreStatus: String?
        get() = prefs.getString(KEY_STORE_STATUS, null)
        set(value) = prefs.edit { putString(KEY_STORE_STATUS, value) }

    var cachedIsOpenNow: Boolean
        get() = prefs.getBoolean(KEY_STORE_IS_OPEN_NOW, false)
        set(value) = prefs.edit { putBoolean(KEY_STORE_IS_OPEN_NOW, value) }


    /**
     * Synchronized on this instance. The store id and name go into the same editor as the base
     * session fields, so they are written together. `storeRef` is not set here.
     */
    @Synchronized
    fun saveSession(
        token: String,
        sessionId: String,
        userId: String,
        email: String,
        regionId: String,
        storeId: String,
        storeName: String,
        preferredLanguage: String
    ) {
        saveSession(token, sessionId, userId, email, regionId, preferredLanguage) {
            putStore(storeId, storeName)
        }
    }

    /**
     * Declared inside the class, so it can only be called where a `SessionManager` is in scope. It
     * returns the editor so calls can be chained.
     */
    fun SharedPreferences.Editor.putStore(storeId: String, storeName: String): SharedPreferences.Editor {
        return putString(KEY_STORE_ID, storeId)
            .putString(KEY_STORE_NAME, storeName)
    }

    /**
     * Every per-session key must be listed here. fcm_token, notification_permission_prompted,
     * last_updated_time and last_orders_fetch_time are absent, so they survive a session clear.
     */
    override fun removeAppSessionKeys(editor: SharedPreferences.Editor) {
        // Removing `store_ref` together with `store_id` means the `storeId` getter also yields
        // null after a clear.
        editor.remove(KEY_STORE_REF)
            .remove(KEY_STORE_ID)
            .remove(KEY_STORE_NAME)
            .remove(KEY_STORE_CURRENCY)
            .remove(KEY_STORE_TYPE_ID)
            .remove(KEY_DEVICE_ID)
            .remove(KEY_SUMMARY_TODAY_COUNT)
            .remove(KEY_SUMMARY_WEEK_SALES_AMOUNT)
            .remove(KEY_SUMMARY_WEEK_SALES_CURRENCY)
            .remove(KEY_SUMMARY_WEEK_WINDOW_DAYS)
            .remove(KEY_SUMMARY_TOP_PRODUCT_NAME)
            .remove(KEY_SUMMARY_TOP_PRODUCT_WINDOW_DAYS)
            .remove(KEY_SUMMARY_CACHED)
            .remove(KEY_STORE_STATUS)
            .remove(KEY_STORE_IS_OPEN_NOW)
            .remove(KEY_PERMISSIONS)
    }

    /**
     * Observers get `SessionAccess.unknown` rather than a value rebuilt from storage.
     */
    override fun onSessionCleared() {
        _access.value = SessionAccess.unknown
    }

    /**
     * These strings are the stored key names, so renaming one makes previously saved values
     * unreadable under the new name.
     */
    companion object {
        /**
         * Both file names are passed to the `SessionStore` constructor.
         */
        private const val SECURE_FILE_NAME = "merchant_secure_session"
        private const val FALLBACK_FILE_NAME = "merchant_session_fallback"
        private const val KEY_STORE_ID = "store_id"
        private const val KEY_STORE_NAME = "store_name"
        private const val KEY_STORE_CURRENCY = "store_currency"
        private const val KEY_STORE_TYPE_ID = "store_type_id"
        private const val KEY_STORE_REF = "store_ref"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_FCM_TOKEN = "fcm_token"
        private const val KEY_NOTIFICATION_PROMPTED = "notification_permission_prompted"
        private const val KEY_LAST_UPDATED = "last_updated_time"
        private const val KEY_LAST_ORDERS_FETCH = "last_orders_fetch_time"
        private const val KEY_SUMMARY_TODAY_COUNT = "summary_today_count"
        private const val KEY_SUMMARY_WEEK_SALES_AMOUNT = "summary_week_sales_amount"
        private const val KEY_SUMMARY_WEEK_SALES_CURRENCY = "summary_week_sales_currency"
        private const val KEY_SUMMARY_WEEK_WINDOW_DAYS = "summary_week_window_days"
        private const val KEY_SUMMARY_TOP_PRODUCT_NAME = "summary_top_product_name"
        private const val KEY_SUMMARY_TOP_PRODUCT_WINDOW_DAYS = "summary_top_product_window_days"
        private const val KEY_SUMMARY_CACHED = "summary_cached"
        private const val KEY_STORE_STATUS = "store_status"
        private const val KEY_STORE_IS_OPEN_NOW = "store_is_open_now"
        private const val KEY_PERMISSIONS = "session_permissions"
    }
}
