/*
 * Robolectric UI tests for the sign-in flow and what surrounds it: push token registration, email
 * and code checks, the terms and privacy links and the required-update screen. There is no
 * per-test reset here; the world comes from the one TestBackend.fresh() call for the class. The
 * update test puts back the manifest fields it changed in a finally block.
 */
package com.dorlaren.merchant.ui.auth

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import com.dorlaren.merchant.MainActivity
import com.dorlaren.merchant.R
import com.dorlaren.merchant.TestBackend
import com.dorlaren.merchant.notification.MerchantFcmService
import com.dorlaren.merchant.signIn
import com.dorlaren.merchant.text
import com.dorlaren.merchant.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    companion object {
        /**
         * Runs before the rule launches the first MainActivity, so the stub backend exists when
         * the app starts.
         */
        @BeforeClass @JvmStatic fun backend() { TestBackend.fresh() }
    }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()
    private val stub get() = TestBackend.stub

    /**
     * Waits for the email screen before typing, since the activity may not have drawn it yet when
     * a test starts.
     */
    private fun enterEmail(email: String) {
        app.waitForText(text(R.string.merchant_login_email_label))
        app.onNode(hasSetTextAction()).performTextInput(email)
    }

    /**
     * Takes the next activity started from this activity and returns its data URI only if it is an
     * ACTION_VIEW intent. It returns null when nothing was started or the intent is of another
     * kind.
     */
    private fun nextStartedUrl(): String? =
        shadowOf(app.activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    /**
     * A token that arrives while signed out must reach the server as part of signing in. The check
     * reads the device map under the world's lock once the orders screen is up.
     */
    @Test fun pushTokenReceivedSignedOutIsRegisteredAtSignIn() {
        Robolectric.setupService(MerchantFcmService::class.java).onNewToken("token-7")
        app.signIn()
        app.waitForText(text(R.string.merchant_orders_tab_incoming))
        assertTrue(synchronized(stub.world) { stub.world.devices.containsValue("token-7") })
    }

    @Test fun emptyEmailShowsItsMessage() {
        app.waitForText(text(R.string.merchant_login_email_label))
        // Submitting from the keyboard with the field blank must show the email-required error.
        app.onNode(hasSetTextAction()).performImeAction()
        app.waitForText(text(R.string.merchant_login_error_email_required))
    }

    @Test fun emailReachesCodeStepAndWrongCodeShowsServerError() {
        enterEmail("owner@dorlaren.test")
        app.onNodeWithText(text(R.string.merchant_login_send_code)).performClick()
        app.waitForText(text(R.string.merchant_login_code_label))
        assertNotNull(stub.lastCode("owner@dorlaren.test"))
        // Picks a code sure to differ from the real one: 111111 if the stub issued 000000, and
        // 000000 otherwise.
        val wrong = if (stub.lastCode("owner@dorlaren.test") == "000000") "111111" else "000000"
        app.onNode(hasSetTextAction()).performTextInput(wrong)
        app.onNodeWithText(text(R.string.merchant_login_verify)).performClick()
        // The expected text is the server's error message shown as it is, not an app string
        // resource.
        app.waitForText("The code is wrong or has expired")
    }

    @Test fun termsAndPrivacyLinksOpenViewIntents() {
        // Clearing the staff user's terms flag makes the code step show the terms checkbox with
        // its links.
        stub.world.users.first { it.email == "staff@dorlaren.test" }.termsAccepted = false
        enterEmail("staff@dorlaren.test")
        app.onNodeWithText(text(R.string.merchant_login_send_code)).performClick()
        app.waitForText(text(R.string.merchant_login_terms_checkbox))
        app.onNodeWithText(text(R.string.merchant_account_terms_link)).performClick()
        assertEquals("https://merchant-backend.example/terms", nextStartedUrl())
        app.onNodeWithText(text(R.string.merchant_account_privacy_link)).performClick()
        assertEquals("https://merchant-backend.example/privacy", nextStartedUrl())
    }

    @Test fun requiredUpdateBlocksAndDownloadOpensLink() {
        // With min_supported_version_code at 30 the update screen must block the app. recreate()
        // restarts the activity so the new manifest is read again.
        stub.manifest = stub.manifest.copy(
            version_code = 30, min_supported_version_code = 30, apk_url = "https://downloads.example/merchant.apk",
        )
        try {
            app.activity.recreate()
            app.waitForText(text(com.dorlaren.core.R.string.core_update_required_title))
            app.onNode(hasText(text(com.dorlaren.core.R.string.core_update_download))).performClick()
            assertEquals("https://downloads.example/merchant.apk", nextStartedUrl())
        } finally {
            // Put back in finally, so later tests in the class get the usual manifest even if an
            // assertion above failed.
            stub.manifest = stub.manifest.copy(version_code = 21, min_supported_version_code = 1, apk_url = null)
        }
    }
}
