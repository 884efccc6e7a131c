/*
 * Robolectric UI tests for merchant complaints: filing one from an order's detail, then working an
 * existing complaint's message thread and withdrawing it. Each test resets the TestBackend world,
 * calls readyDevice and signs in. UI steps go through tap, and outcomes are checked against
 * snapshots of the world's complaints list.
 */
package com.dorlaren.merchant.ui.complaints

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.MainActivity
import com.dorlaren.merchant.R
import com.dorlaren.merchant.TestBackend
import com.dorlaren.merchant.data.model.ComplaintResponse
import com.dorlaren.merchant.readyDevice
import com.dorlaren.merchant.signIn
import com.dorlaren.merchant.text
import com.dorlaren.merchant.waitFor
import com.dorlaren.merchant.waitForText
import com.dorlaren.merchant.waitScrollTo
import com.dorlaren.stub.backend.iso
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A phone-sized screen: on the default 470dp one the order list below the summary gets no height.
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner::class)
class ComplaintsTest {
    companion object {
        /**
         * Runs before the rule launches the first MainActivity, so the stub backend exists when
         * the app starts.
         */
        @BeforeClass @JvmStatic fun backend() { TestBackend.fresh() }
    }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()
    private val world get() = TestBackend.stub.world

    @Before fun setUp() {
        TestBackend.fresh()
        app.readyDevice()
    }

    /**
     * Copies the list inside synchronized(world), so the asserts work on a snapshot rather than on
     * the live list.
     */
    private fun complaints() = synchronized(world) { world.complaints.toList() }

    /**
     * With inDialog the match is limited to nodes inside a dialog. This is needed for the confirm
     * button that shares its label with the Withdraw action behind the dialog.
     */
    private fun tap(label: String, inDialog: Boolean = false) {
        val node = (hasText(label) and hasClickAction()).let { if (inDialog) it and hasAnyAncestor(isDialog()) else it }
        app.waitFor(node)
        // Nodes outside a scrolling column (tabs, dialog buttons) have nothing to scroll.
        app.onNode(node).apply { runCatching { performScrollTo() } }.performClick()
    }

    private fun openComplaintsList() {
        tap(text(R.string.merchant_tab_account))
        tap(text(R.string.merchant_account_complaints_row))
    }

    /**
     * The label a complaint card shows for an order: the number, wrapped by bidiIsolate, inside
     * the order-number string.
     */
    private fun orderLabel(number: Int) = text(R.string.merchant_complaint_order_number, bidiIsolate("$number"))

    /**
     * Submitting without a category shows the error and files nothing, so the world still holds
     * its 2 seeded complaints. With a category and text, a third complaint is filed for ord-5 by
     * the merchant. After going back, the complaints list shows its card.
     */
    @Test fun fileComplaintFromOrderThenSeeItInTheList() {
        app.signIn()
        tap(text(R.string.merchant_orders_tab_history))
        val orderCard = hasText(text(R.string.merchant_order_card_number, bidiIsolate("5")))
        // waitScrollTo brings the order card with number 5 into view in the history list before it
        // is clicked.
        app.waitScrollTo(orderCard)
        app.onNode(orderCard).performClick()
        tap(text(R.string.merchant_open_complaint_title))
        tap(text(R.string.merchant_open_complaint_submit))
        app.waitForText(text(R.string.merchant_open_complaint_category_required))
        assertEquals(2, complaints().size)

        tap(text(R.string.merchant_complaint_category_unexpected_fee))
        app.onNode(hasSetTextAction()).performTextInput("Customer was charged a fee twice")
        tap(text(R.string.merchant_open_complaint_submit))
        // The new complaint is looked for in the stub's world, with up to ten seconds for the
        // submit to arrive there.
        app.waitUntil(10_000) { complaints().size == 3 }
        val filed = complaints().last()
        assertEquals(listOf("ord-5", "merchant", "unexpected_fee", "Customer was charged a fee twice"),
            listOf(filed.order_id, filed.opened_by_role, filed.category, filed.text))
        app.waitForText("Customer was charged a fee twice")

        // Two back presses, on the UI thread, leave the complaint and order screens so the Account
        // tab can be tapped.
        repeat(2) { app.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() } }
        openComplaintsList()
        val card = hasText(orderLabel(5)) and hasText(text(R.string.merchant_complaint_category_unexpected_fee))
        app.waitFor(card)
        app.onNode(card).performClick()
        app.waitForText("Customer was charged a fee twice")
    }

    /**
     * A complaint, comp-9 on ord-6 and timestamped now, is put straight into the world and then
     * opened from the list. A message sent appears on screen and in the stored thread. Cancelling
     * the withdraw dialog leaves the status open; confirming closes it, sets withdrawn and shows
     * the withdrawn status.
     */
    @Test fun messageThreadThenWithdrawAfterOneDismissedConfirmation() {
        val now = iso(Instant.now())
        synchronized(world) {
            world.complaints += ComplaintResponse("comp-9", "ord-6", world.store.id, "merchant", "quality_issue",
                "Bread returned as burnt", "open", created_at = now, updated_at = now)
        }
        app.signIn()
        openComplaintsList()
        tap(orderLabel(6))
        app.waitForText("Bread returned as burnt")

        // The text field is scrolled into view before typing, since it sits below the thread.
        app.onNode(hasSetTextAction()).performScrollTo().performTextInput("We baked a fresh batch")
        tap(text(R.string.merchant_complaint_message_send))
        app.waitForText("We baked a fresh batch")
        app.waitUntil(10_000) { complaints().first { it.id == "comp-9" }.messages.any { it.text == "We baked a fresh batch" } }

        val withdraw = text(R.string.merchant_complaint_withdraw_action)
        tap(withdraw)
        app.waitForText(text(R.string.merchant_complaint_withdraw_confirm_title))
        tap(text(R.string.merchant_action_cancel), inDialog = true)
        // Waits until no dialog node is left, so the status check runs only after the cancel has
        // closed the dialog.
        app.waitUntil(5_000) { app.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        assertEquals("open", complaints().first { it.id == "comp-9" }.status)

        tap(withdraw)
        // This tap is limited to the dialog so it hits the confirm button, not the Withdraw action
        // behind it.
        tap(withdraw, inDialog = true)
        app.waitUntil(10_000) { complaints().first { it.id == "comp-9" }.status == "closed" }
        assertTrue(complaints().first { it.id == "comp-9" }.withdrawn)
        app.waitForText(text(R.string.merchant_complaint_status_withdrawn))
    }
}
