/*
 * Walks one staff member through being added, renamed and stopped from the staff row under My
 * Store, checking the stub world's users after each step. Adding with only an email is refused
 * until a name is given. Stopping is cancelled once and then confirmed. The rename and stop
 * actions take the first match, which works because the new member is listed first.
 */
package com.dorlaren.merchant.ui.staff

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.MainActivity
import com.dorlaren.merchant.R
import com.dorlaren.merchant.TestBackend
import com.dorlaren.merchant.openTabRow
import com.dorlaren.merchant.text
import com.dorlaren.merchant.waitForText
import com.dorlaren.merchant.waitOutSnackbar
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StaffTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { TestBackend.fresh() }
    }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()
    private val world get() = TestBackend.stub.world

    /**
     * Finds a text field by the label it shows, so the email and name fields can be told apart.
     */
    private fun field(label: Int) = app.onNode(hasSetTextAction() and hasText(text(label)))

    @Test fun staffMemberIsAddedRenamedAndStopped() {
        app.openTabRow(R.string.merchant_tab_my_store, R.string.merchant_my_store_staff_row)
        app.waitForText(text(R.string.merchant_staff_intro))
        val list = app.onNode(hasScrollToIndexAction())
        val add = hasText(text(R.string.merchant_staff_add_action)) and hasClickAction()

        field(R.string.merchant_staff_email_label).performTextInput("salma@dorlaren.test")
        app.onNode(add).performScrollTo().performClick()
        // The email alone is refused and the name-required message appears.
        app.waitForText(text(R.string.merchant_staff_add_name_required))
        field(R.string.merchant_staff_name_label).performTextInput("سلمى")
        app.onNode(add).performScrollTo().performClick()
        app.waitOutSnackbar(R.string.merchant_staff_added)
        // The new member is listed first.
        list.performScrollToNode(hasText(bidiIsolate("سلمى")))
        // salma holds the world's own user object, so the later name and status checks see changes
        // made to that object without looking it up again.
        val salma = world.users.first { it.email == "salma@dorlaren.test" }
        assertEquals("staff", salma.role)

        // [0] picks Salma's rename action, which relies on the new member being listed first.
        app.onAllNodesWithText(text(R.string.merchant_staff_rename_action))[0].performClick()
        app.waitForText(text(R.string.merchant_staff_rename_title))
        // The dialog's own text field is chosen, not one of the form fields behind it.
        app.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("سلمى حداد")
        app.onNodeWithText(text(R.string.merchant_staff_rename_save)).performClick()
        app.waitOutSnackbar(R.string.merchant_staff_renamed)
        list.performScrollToNode(hasText(bidiIsolate("سلمى حداد")))
        assertEquals("سلمى حداد", salma.name)

        app.onAllNodesWithText(text(R.string.merchant_staff_stop_action))[0].performClick()
        app.waitForText(text(R.string.merchant_staff_stop_confirm_title))
        app.onNodeWithText(text(R.string.merchant_action_cancel)).performClick()
        // Cancelling leaves the account active.
        assertEquals("active", salma.status)
        app.onAllNodesWithText(text(R.string.merchant_staff_stop_action))[0].performClick()
        app.waitForText(text(R.string.merchant_confirm_button)).performClick()
        app.waitOutSnackbar(R.string.merchant_staff_stopped)
        // Only Salma is stopped; the seeded user-staff account stays active, and comparing the
        // pair checks both at once.
        assertEquals("stopped" to "active", salma.status to world.users.first { it.id == "user-staff" }.status)
        // The stopped status label now appears in the list.
        list.performScrollToNode(hasText(text(R.string.merchant_staff_status_stopped)))
    }
}
