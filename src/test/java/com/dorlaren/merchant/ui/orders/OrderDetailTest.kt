/*
 * Opens single orders from the Orders tab and walks them through accept, the status steps up to
 * delivered, reject and cancel. Each step is checked against the backend's world. openOrder signs
 * in, finds a card by its number, opens it and waits for the items section. tapButton and advance
 * act on the detail screen, while order and awaitStatus read or poll the server's copy of an order
 * under the lock on world. ord-1 and ord-2 open with accept or reject on offer, and ord-3 is
 * listed on the active tab.
 */
package com.dorlaren.merchant.ui.orders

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
import com.dorlaren.merchant.readyDevice
import com.dorlaren.merchant.signIn
import com.dorlaren.merchant.text
import com.dorlaren.merchant.waitFor
import com.dorlaren.merchant.waitForNoText
import com.dorlaren.merchant.waitForText
import com.dorlaren.merchant.waitScrollTo
import com.dorlaren.stub.backend.Order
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
class OrderDetailTest {
    companion object {
        /**
         * Runs before the compose rule launches MainActivity for the first test. setUp runs after
         * each launch.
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
     * first throws when no order has the id, so a wrong id fails at once rather than after a
     * timeout.
     */
    private fun order(id: String): Order = synchronized(world) { world.orders.first { it.id == id } }

    /** Signs in, picks [tab] on the Orders tab if given, and opens the card of order number [number]. */
    private fun openOrder(number: Int, tab: Int? = null) {
        app.signIn()
        if (tab != null) app.waitForText(text(tab)).performClick()
        // The card text is the card-number string with the number wrapped by bidiIsolate, so the
        // matcher builds it the same way to match exactly.
        val card = hasText(text(R.string.merchant_order_card_number, bidiIsolate("$number")))
        app.waitScrollTo(card)
        app.onNode(card).performClick()
        app.waitForText(text(R.string.merchant_section_items))
    }

    private fun tapButton(label: Int) {
        // onNode needs exactly one clickable node with the label, so a second clickable copy on
        // screen makes the click fail.
        val button = hasText(text(label)) and hasClickAction()
        app.waitFor(button)
        app.onNode(button).performScrollTo().performClick()
    }

    /**
     * Polls the server's status, not the screen, for up to 10 seconds.
     */
    private fun awaitStatus(id: String, status: String) = app.waitUntil(10_000) { order(id).status == status }

    @Test fun openingFromOrdersTabMarksItOpenedAndAcceptTakesIt() {
        // Opening the card flips viewed on the server from false to true. Accepting then records
        // the signed-in owner, user-owner, as acceptedBy.
        assertEquals(false, order("ord-1").viewed)
        openOrder(1)
        assertTrue(order("ord-1").viewed)
        tapButton(R.string.merchant_action_accept)
        awaitStatus("ord-1", "accepted")
        assertEquals("user-owner", order("ord-1").acceptedBy)
        app.waitForText(text(R.string.merchant_order_transition_success))
        app.waitForText(text(R.string.merchant_action_preparing))
        // Once accepted, cancelling offers the reasons of an accepted order, not those of a pending one.
        app.waitForNoText(text(R.string.merchant_order_transition_success), timeoutMs = 15_000)
        tapButton(R.string.merchant_action_cancel)
        app.waitForText(text(R.string.merchant_cancel_dialog_title))
        app.onNode(hasText("Store busy") and hasAnyAncestor(isDialog())).assertDoesNotExist()
    }

    /**
     * Takes the transition labelled [label] and waits for the server to hold [status], then for the success snackbar
     * (which covers the lowest button) to show and go.
     */
    private fun advance(label: Int, status: String) {
        tapButton(label)
        // This always polls ord-3, so advance only serves tests that opened order 3.
        awaitStatus("ord-3", status)
        val success = text(R.string.merchant_order_transition_success)
        app.waitForText(success)
        app.waitForNoText(success, timeoutMs = 15_000)
    }

    @Test fun acceptedOrderAdvancesToDelivered() {
        openOrder(3, R.string.merchant_orders_tab_active)
        advance(R.string.merchant_action_preparing, "preparing")
        advance(R.string.merchant_action_out_for_delivery, "out_for_delivery")
        advance(R.string.merchant_action_delivered, "delivered")
        // Once the order is delivered, no clickable cancel is offered.
        app.onNode(hasText(text(R.string.merchant_action_cancel)) and hasClickAction()).assertDoesNotExist()
    }

    @Test fun rejectSendsReasonAndNote() {
        openOrder(2)
        tapButton(R.string.merchant_action_reject)
        app.waitForText(text(R.string.merchant_cancel_reason_prompt))
        // "Store busy" is picked inside the dialog. The server stores it as code store_busy and
        // the typed note as cancellationReason.
        app.onNode(hasText("Store busy") and hasAnyAncestor(isDialog())).performClick()
        app.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("Oven broke down")
        app.onNode(hasText(text(R.string.merchant_confirm_button)) and hasClickAction()).performClick()
        awaitStatus("ord-2", "cancelled_by_merchant")
        assertEquals("store_busy", order("ord-2").cancellationCode)
        assertEquals("Oven broke down", order("ord-2").cancellationReason)
        app.waitForText(text(R.string.merchant_status_cancelled_by_merchant))
    }

    @Test fun cancelAcceptedOrderWithReason() {
        openOrder(3, R.string.merchant_orders_tab_active)
        tapButton(R.string.merchant_action_cancel)
        app.waitForText(text(R.string.merchant_cancel_dialog_title))
        // The accepted order's reason "Order error" reaches the server as code order_error.
        app.onNode(hasText("Order error") and hasAnyAncestor(isDialog())).performClick()
        app.onNode(hasText(text(R.string.merchant_confirm_button)) and hasClickAction()).performClick()
        awaitStatus("ord-3", "cancelled_by_merchant")
        assertEquals("order_error", order("ord-3").cancellationCode)
    }

    @Test fun acceptingOrderTakenByAnotherMemberShowsWhoTookIt() {
        openOrder(1)
        // The server's copy changes after the detail screen opened, so the screen still offers
        // accept while the backend already names another member as taker.
        synchronized(world) { order("ord-1").apply { status = "accepted"; acceptedBy = "user-staff" } }
        tapButton(R.string.merchant_action_accept)
        // The message names the member who took the order, and the server keeps user-staff as
        // acceptedBy.
        app.waitForText(text(R.string.merchant_order_accepted_by, bidiIsolate("ليلى خوري")))
        assertEquals("user-staff", order("ord-1").acceptedBy)
    }
}
