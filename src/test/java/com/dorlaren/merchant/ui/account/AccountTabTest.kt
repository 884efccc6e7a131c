/*
 * Robolectric UI tests for the Account tab, each against a freshly reset TestBackend world with
 * the owner signed in through openAccount. Taps go through tapLast. Results are checked in the
 * stub's sessions, in SessionManager, in the shadow NotificationManager and in the activities the
 * shadow application records as started. Two tests stop and resume the activity after changing the
 * notification permission so the screen reflects the new state.
 */
package com.dorlaren.merchant.ui.account

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import com.dorlaren.core.theme.ThemePreference
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.MainActivity
import com.dorlaren.merchant.MerchantApplication
import com.dorlaren.merchant.R
import com.dorlaren.merchant.TestBackend
import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.notification.NotificationHelper
import com.dorlaren.merchant.signIn
import com.dorlaren.merchant.text
import com.dorlaren.merchant.waitFor
import com.dorlaren.merchant.waitForNoText
import com.dorlaren.merchant.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTabTest {
    companion object {
        /**
         * Runs before the rule launches the first MainActivity, so the stub backend exists when
         * the app starts.
         */
        @BeforeClass @JvmStatic fun backend() { TestBackend.fresh() }
    }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each read reaches the world of whichever stub TestBackend holds at that moment.
     */
    private val world get() = TestBackend.stub.world
    private val session get() = MerchantApplication.instance.sessionManager

    @Before fun freshWorld() { TestBackend.fresh() }

    /**
     * Signs in as the owner and, once the Orders tab shows the store name (which it caches for Account), opens Account.
     * It waits for the screen, not the session: only waiting on nodes runs the main thread that stores the name.
     */
    private fun openAccount() {
        // The notification permission is granted up front, so the app has no reason to show its
        // permission prompt over the tabs.
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.signIn()
        // Allows up to 30 seconds for sign-in to reach the tabbed screen.
        app.waitForText(text(R.string.merchant_tab_account), timeoutMs = 30_000)
        app.waitForText(world.store.names.ar)
        app.waitForText(text(R.string.merchant_tab_account)).performClick()
        app.waitForText(text(R.string.merchant_account_title))
    }

    /**
     * Taps the last clickable node with this label. The last one is used because a label can
     * appear more than once. In signOutReturnsToSignIn, for example, the second tap must hit the
     * confirm dialog's button, which is listed after the Account row of the same name.
     */
    private fun tapLast(value: String) {
        val node = hasText(value) and hasClickAction()
        app.waitFor(node)
        // The index is size - 1; waitFor above has made sure at least one node matches, so it is
        // never -1.
        val last = app.onAllNodes(node).let { it[it.fetchSemanticsNodes().size - 1] }
        // Only a node with a scrolling ancestor is scrolled to, because performScrollTo fails on a
        // node that has no scroll container.
        if (hasAnyAncestor(hasScrollAction()).matches(last.fetchSemanticsNode())) last.performScrollTo()
        last.performClick()
    }

    /**
     * Account shows the owner's email wrapped by bidiIsolate, the store name and phone, and a
     * linked device. Signing that device out removes the seeded session from the world and leaves
     * exactly one session.
     */
    @Test fun identityEscalationPhoneAndLinkedDeviceSignedOut() {
        openAccount()
        app.waitForText(bidiIsolate("owner@dorlaren.test"))
        app.waitForText(world.store.names.ar)
        app.waitForText(world.store.phone!!)
        app.waitForText("Pixel 7")
        tapLast(text(R.string.merchant_account_linked_device_sign_out))
        app.waitForNoText("Pixel 7")
        // The session ids are copied inside synchronized(world), the same lock the other tests
        // here take before reading the world's lists.
        val left = synchronized(world) { world.sessions.map { it.id } }
        assertFalse("sess-seed" in left)
        assertEquals(1, left.size)
    }

    /**
     * The dark theme choice is checked as selected and read back through a new SessionManager,
     * which shows it was stored and not just held by the screen. The test notification must show
     * its confirmation and post a notification whose title extra is the test title.
     */
    @Test fun darkThemePersistsAndTestNotificationPosts() {
        openAccount()
        tapLast(text(com.dorlaren.core.R.string.core_theme_dark))
        app.onNode(hasText(text(com.dorlaren.core.R.string.core_theme_dark)) and hasClickAction()).assertIsSelected()
        assertEquals(ThemePreference.Dark, SessionManager(app.activity).themePreference.value)

        tapLast(text(R.string.merchant_account_send_test_notification))
        app.waitForText(text(R.string.merchant_account_test_notification_sent))
        val nm = app.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertTrue(shadowOf(nm).allNotifications.any {
            it.extras.getCharSequence(Notification.EXTRA_TITLE) == text(R.string.merchant_test_notification_title)
        })
    }

    /**
     * The sound row opens the orders channel's system settings. The battery row asks to ignore
     * battery optimizations for this package. After the permission is denied and the activity
     * resumed, the channel row reports it disabled and opens the app's notification settings.
     */
    @Test fun alertSettingsRowsOpenTheirSystemScreens() {
        openAccount()
        // The shadow application records every activity started. Each nextStartedActivity call
        // takes one record off and returns null when none is left.
        val started = shadowOf(app.activity.application)
        tapLast(text(R.string.merchant_account_sound_customize))
        val sound = started.nextStartedActivity
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, sound.action)
        assertEquals(NotificationHelper.CHANNEL_ID_ORDERS, sound.getStringExtra(Settings.EXTRA_CHANNEL_ID))
        tapLast(text(R.string.merchant_account_battery_optimization))
        val battery = started.nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.action)
        // The battery request names this app through a package: data URI.
        assertEquals("package:${app.activity.packageName}", battery.dataString)

        // Notifications turned off in the system: back in the app, the row offers their settings.
        started.denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Stopping and resuming the activity is how the test makes the app see the permission that
        // was denied in settings.
        app.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        app.waitForText(text(R.string.merchant_account_notification_channel_disabled))
        tapLast(text(R.string.merchant_account_notification_channel))
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.nextStartedActivity.action)
    }

    /**
     * The first sign-out tap opens a confirm dialog, and the second hits that dialog's button,
     * which has the same label. The sign-in screen then shows, and the session reports signed out.
     */
    @Test fun signOutReturnsToSignIn() {
        openAccount()
        tapLast(text(R.string.merchant_account_sign_out))
        app.waitForText(text(R.string.merchant_account_sign_out_confirm_title))
        tapLast(text(R.string.merchant_account_sign_out))
        app.waitForText(text(R.string.merchant_login_email_label))
        assertFalse(session.isLoggedIn())
    }
}
