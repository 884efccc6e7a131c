/*
 * Robolectric tests for how the merchant app handles push messages and the notification
 * permission. They run against the in-process TestBackend stub with the owner signed in. Pushes go
 * straight into the onMessageReceived of a freshly set up MerchantFcmService, and results are read
 * from the shadow NotificationManager, where a new-order notification's id is its order id's
 * hashCode. Tests call OrderAlertCenter.dismiss after their pushes so the order's alert is taken
 * down before the test ends. The permission tests supply the permission result and the activity's
 * stop and resume by hand through the rule and Robolectric shadows.
 */
package com.dorlaren.merchant.notification

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.platform.app.InstrumentationRegistry
import com.dorlaren.merchant.MainActivity
import com.dorlaren.merchant.MerchantApplication
import com.dorlaren.merchant.R
import com.dorlaren.merchant.TestBackend
import com.dorlaren.merchant.signIn
import com.dorlaren.merchant.text
import com.dorlaren.merchant.waitForNoText
import com.dorlaren.merchant.waitForText
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushAlertsTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { TestBackend.fresh() }
    }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()
    /**
     * These are getters rather than stored values, so each read goes through TestBackend and the
     * application at that moment instead of using objects captured when the class was built.
     */
    private val stub get() = TestBackend.stub
    private val session get() = MerchantApplication.instance.sessionManager
    private val notifications get() =
        shadowOf(app.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    /**
     * The first order in the world still waiting on the merchant, looked up again on every access;
     * it throws NoSuchElementException if no order has that status.
     */
    private val order get() = stub.world.orders.first { it.status == "pending_merchant" }

    /**
     * Every test starts signed in, and only after the Orders screen shows its incoming tab, so
     * later UI steps don't race the sign-in.
     */
    @Before fun signedIn() {
        TestBackend.fresh()
        app.signIn()
        app.waitForText(text(R.string.merchant_orders_tab_incoming))
    }

    /** Delivers a push the way Firebase would: through the service's own callback. */
    private fun push(vararg data: Pair<String, String>) {
        // Robolectric creates the service and runs its lifecycle. Each pair goes into the Bundle
        // as a string, and RemoteMessage builds its data map from those entries.
        Robolectric.setupService(MerchantFcmService::class.java).onMessageReceived(
            RemoteMessage(Bundle().apply { data.forEach { (key, value) -> putString(key, value) } }))
    }

    /**
     * The display number is DL- followed by 10000 plus the order number; for example, order number
     * 5 gives DL-10005.
     */
    private fun pushNewOrder() = push("kind" to "new_order", "order_id" to order.id, "display_number" to "DL-${10000 + order.number}")

    /**
     * After a new_order push exactly one notification carries the order's id. Muting the overlay
     * removes that notification, and the overlay's open button leads to the order detail with its
     * items section.
     */
    @Test fun newOrderPostsNotificationAndOverlayMutesAndOpensTheOrder() {
        pushNewOrder()
        assertEquals(1, notifications.activeNotifications.count { it.id == order.id.hashCode() })
        app.waitForText(text(R.string.merchant_new_order_alert_mute)).performClick()
        assertTrue(notifications.activeNotifications.none { it.id == order.id.hashCode() })
        app.waitForText(text(R.string.merchant_new_order_alert_open_button)).performClick()
        app.waitForText(text(R.string.merchant_section_items))
        OrderAlertCenter.dismiss(order.id)
    }

    @Test fun tappingTheNotificationOpensTheOrder() {
        pushNewOrder()
        // Dismissing the overlay leaves the posted notification as the only one, so single() finds
        // it. The shadow PendingIntent hands back the intent it wraps.
        OrderAlertCenter.dismiss(order.id)
        val tap = shadowOf(notifications.activeNotifications.single().notification.contentIntent).savedIntent
        val launch = app.activity.intent
        try {
            // Delivers the tap as a new intent to the activity that is already running, on the UI
            // thread.
            app.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app.activity, tap) }
            app.waitForText(text(R.string.merchant_section_items))
        } finally {
            // ActivityScenario knows its activity by the launch intent, and waits for it to close.
            app.activity.intent = launch
        }
    }

    /**
     * An order_opened push clears the order's notification. A new_order push with a blank order_id
     * and an order_shipped push each post nothing, so no notification is left.
     */
    @Test fun orderOpenedClearsTheNotificationAndBlankIdsAreDropped() {
        pushNewOrder()
        OrderAlertCenter.dismiss(order.id)
        push("kind" to "order_opened", "order_id" to order.id)
        assertTrue(notifications.activeNotifications.none { it.id == order.id.hashCode() })
        push("kind" to "new_order", "order_id" to " ", "display_number" to "DL-1")
        push("kind" to "order_shipped", "order_id" to order.id)
        assertTrue(notifications.activeNotifications.isEmpty())
    }

    /**
     * Allow must request POST_NOTIFICATIONS alone. The prompt counts as shown only once a result
     * arrives, not at the click, and a denied result still counts.
     */
    @Test fun permissionPromptAsksForTheSystemPermissionOnce() {
        app.waitForText(text(R.string.merchant_notification_permission_allow)).performClick()
        val request = shadowOf(app.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        assertFalse(session.hasPromptedForNotificationPermission)
        // Supplies a denied result directly, since no system dialog answers the request in this
        // test.
        app.runOnUiThread {
            app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        assertTrue(session.hasPromptedForNotificationPermission)
    }

    /**
     * Not now closes the prompt without requesting the permission, yet still records that the user
     * was prompted. The Orders screen then offers a banner that opens the app's notification
     * settings.
     */
    @Test fun notNowClosesThePromptAndTheOrdersBannersOpenTheSettings() {
        app.waitForText(text(R.string.merchant_notification_permission_not_now)).performClick()
        app.waitForNoText(text(R.string.merchant_notification_permission_title), timeoutMs = 5_000)
        assertNull(shadowOf(app.activity).lastRequestedPermission)
        assertTrue(session.hasPromptedForNotificationPermission)

        val started = shadowOf(app.activity.application)
        app.waitForText(text(R.string.merchant_open_notification_settings_button)).performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.nextStartedActivity.action)
        // Allowed in the settings: back in the app, the battery banner comes next.
        started.grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Stopping and resuming the activity is how the test makes the app see the permission that
        // was granted in settings.
        app.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        app.waitForText(text(R.string.merchant_open_battery_settings_button)).performClick()
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.nextStartedActivity.action)
    }

    /**
     * A new token must reach the server with no further step. waitUntil polls the stub's device
     * map for up to ten seconds.
     */
    @Test fun newTokenIsRegisteredWithTheServer() {
        Robolectric.setupService(MerchantFcmService::class.java).onNewToken("token-42")
        app.waitUntil(10_000) { stub.world.devices.containsValue("token-42") }
    }
}
