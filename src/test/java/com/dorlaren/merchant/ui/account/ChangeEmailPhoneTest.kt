/*
 * Robolectric UI tests for changing the owner's email and phone from the Account tab, against the
 * TestBackend stub. Each test signs in, opens one Account row and drives that form through its
 * single text field and labelled buttons. It checks both the messages on screen and the owner's
 * record in the stub's world.
 */
package com.dorlaren.merchant.ui.account

import android.Manifest
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.MainActivity
import com.dorlaren.merchant.R
import com.dorlaren.merchant.TestBackend
import com.dorlaren.merchant.signIn
import com.dorlaren.merchant.text
import com.dorlaren.merchant.waitForText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChangeEmailPhoneTest {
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
     * Looks up the user-owner record on every access, so the asserts see whatever the stub has
     * stored by then.
     */
    private val owner get() = stub.world.users.first { it.id == "user-owner" }

    @Before fun setUp() {
        TestBackend.fresh()
        // The permission is granted so the app has no reason to put its notification permission
        // prompt over the Account screens.
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /** Signs in as the owner and opens the Account tab's row [rowRes]. */
    private fun openAccountRow(rowRes: Int) {
        app.signIn()
        app.waitForText(text(R.string.merchant_tab_account)).performClick()
        app.waitForText(text(rowRes)).performClick()
    }

    /**
     * Clicks without waiting, so each call comes after a wait that has shown the screen holding
     * the button.
     */
    private fun click(res: Int) = app.onNodeWithText(text(res)).performClick()

    /**
     * Sending with an empty field shows the email-required message. With the new address the stub
     * issues a code, and confirming it changes the owner's email. The Account screen then shows
     * the new address wrapped by bidiIsolate.
     */
    @Test fun changeEmailWithCode() {
        val newEmail = "sami@dorlaren.test"
        openAccountRow(R.string.merchant_account_change_email_row)
        app.waitForText(text(R.string.merchant_change_email_intro))
        click(R.string.merchant_change_email_send_code)
        app.waitForText(text(R.string.merchant_change_email_email_required))
        app.onNode(hasSetTextAction()).performTextInput(newEmail)
        click(R.string.merchant_change_email_send_code)
        app.waitForText(text(R.string.merchant_change_email_code_intro))
        // The code comes from the stub's lastCode for the new address; !! fails the test here if
        // it has none.
        app.onNode(hasSetTextAction()).performTextInput(stub.lastCode(newEmail)!!)
        click(R.string.merchant_change_email_confirm)
        app.waitForText(text(R.string.merchant_change_email_done))
        assertEquals(newEmail, owner.email)
        click(R.string.merchant_change_email_done_action)
        app.waitForText(text(R.string.merchant_account_change_email_row))
        app.onNodeWithText(bidiIsolate(newEmail)).assertExists()
    }

    /**
     * An empty save shows the required error, and the input 12ab shows the invalid error; neither
     * changes the stored phone. A number typed with dashes is saved in international form:
     * 052-765-4321 drops its leading 0 and dashes and becomes +972527654321.
     */
    @Test fun changePhoneRejectsBlankAndInvalid() {
        openAccountRow(R.string.merchant_account_change_phone_row)
        app.waitForText(text(R.string.merchant_change_phone_current, bidiIsolate("+972501234567")))
        click(R.string.merchant_change_phone_save)
        app.waitForText(text(R.string.merchant_change_phone_required))
        app.onNode(hasSetTextAction()).performTextInput("12ab")
        click(R.string.merchant_change_phone_save)
        app.waitForText(text(R.string.merchant_change_phone_invalid))
        assertEquals("+972501234567", owner.phone)
        // Replacement rather than input, so the earlier 12ab is cleared instead of having the new
        // number appended to it.
        app.onNode(hasSetTextAction()).performTextReplacement("052-765-4321")
        click(R.string.merchant_change_phone_save)
        app.waitForText(text(R.string.merchant_change_phone_done, bidiIsolate("+972527654321")))
        assertEquals("+972527654321", owner.phone)
    }
}
