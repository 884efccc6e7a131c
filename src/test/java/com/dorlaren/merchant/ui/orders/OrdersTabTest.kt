/*
 * Checks the Orders tab as a whole. It covers which cards the incoming, active and history tabs
 * list, the history search, and the sales summary. It also covers the reports with their period
 * switch and CSV export, and what a staff sign-in can reach. card builds a card's label the way
 * the screen shows it, and assertAbsent counts matching nodes so that a missing node counts as a
 * pass. Reports open through a test tag, and their lazy list is scrolled with retries until the
 * wanted row exists. Expected numbers follow the seeded orders in the backend's world.
 */
package com.dorlaren.merchant.ui.orders

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.MainActivity
import com.dorlaren.merchant.R
import com.dorlaren.merchant.TestBackend
import com.dorlaren.merchant.readyDevice
import com.dorlaren.merchant.signIn
import com.dorlaren.merchant.text
import com.dorlaren.merchant.ui.reports.ReportsTestTags
import com.dorlaren.merchant.waitForNoText
import com.dorlaren.merchant.waitForText
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A phone-sized screen: on the default 470dp one the order list below the summary gets no height.
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner::class)
class OrdersTabTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { TestBackend.fresh() }
    }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()
    private val world get() = TestBackend.stub.world

    @Before fun setUp() {
        TestBackend.fresh()
        app.readyDevice()
    }

    /**
     * Wraps the number in bidiIsolate, as the card text does, so text() yields the exact label.
     */
    private fun card(number: Int) = text(R.string.merchant_order_card_number, bidiIsolate(number.toString()))

    /**
     * Passes only when no node at all has exactly this text.
     */
    private fun assertAbsent(value: String) = app.onAllNodesWithText(value).assertCountEquals(0)

    private fun openReports() {
        app.signIn()
        // Waiting for card 1 ensures the orders screen has loaded before the reports tag is
        // clicked.
        app.waitForText(card(1))
        app.onNodeWithTag(OrdersSectionTags.REPORTS).performClick()
    }

    /** Scrolls the report list until [value] shows (the report loads from the backend first). */
    private fun scrollReportsTo(value: String) = app.waitUntil(10_000) {
        // performScrollToNode throws while no row holds the text. runCatching turns each try into
        // true or false, and waitUntil keeps trying for up to 10 seconds.
        runCatching { app.onNodeWithTag(ReportsTestTags.LIST).performScrollToNode(hasText(value)) }.isSuccess
    }

    @Test fun signInLandsOnIncomingOrders() {
        app.signIn()
        app.waitForText(card(1))
        app.onNodeWithText(card(2)).assertExists()
        // Orders 1 and 2 are the two awaiting orders. Order 3 belongs to the active tab, as the
        // next test shows.
        app.onNodeWithText(text(R.string.merchant_orders_awaiting_count, 2)).assertExists()
        assertAbsent(card(3))
    }

    @Test fun tabsSwitchAndHistorySearches() {
        app.signIn()
        app.waitForText(card(1))
        app.onNodeWithText(text(R.string.merchant_orders_tab_active)).performClick()
        app.waitForText(card(3))
        assertAbsent(card(1))
        app.onNodeWithText(text(R.string.merchant_orders_tab_history)).performClick()
        app.waitForText(card(5))
        // "10006" leaves only card 6 in history. "99999" matches nothing, so the empty-history
        // message and the clear-filters action show.
        app.onNode(hasSetTextAction()).performTextInput("10006")
        app.waitForText(card(6))
        assertAbsent(card(5))
        app.onNode(hasSetTextAction()).performTextReplacement("99999")
        app.waitForText(text(R.string.merchant_orders_empty_history))
        app.onNodeWithText(text(R.string.merchant_history_clear_filters)).assertExists()
    }

    @Test fun summaryShowsTodayWeekSalesAndTopProduct() {
        app.signIn()
        // Delivered and closed orders of the last 7 days: 55.00 + 50.00; bread sold most.
        app.waitForText("105.00", substring = true)
        app.onNodeWithText(bidiIsolate("خبز طابون")).assertExists()
        val today = LocalDate.now(world.zone)
        // Counts the world's orders created on today's date in the backend's zone. The test only
        // asks that some node shows that number.
        val todayCount = world.orders.count { it.createdAt.atZone(world.zone).toLocalDate() == today }
        app.onNodeWithText(text(R.string.merchant_orders_summary_today_orders)).assertExists()
        app.onAllNodesWithText(todayCount.toString()).fetchSemanticsNodes().let { assertTrue(it.isNotEmpty()) }
    }

    @Test fun reportShowsSevenThenThirtyDays() {
        openReports()
        // Seven days hold 8 orders in all. The month period raises the total to 10, and the total
        // of 8 must be gone.
        scrollReportsTo(text(R.string.merchant_reports_orders_total, 8))
        app.onNodeWithTag(ReportsTestTags.LIST).performScrollToNode(hasText(text(R.string.merchant_reports_period_month)))
        app.onNodeWithText(text(R.string.merchant_reports_period_month)).performClick()
        scrollReportsTo(text(R.string.merchant_reports_orders_total, 10))
        assertAbsent(text(R.string.merchant_reports_orders_total, 8))
    }

    @Test fun csvExportWritesFileAndOpensShareSheet() {
        openReports()
        app.waitUntil(10_000) {
            runCatching {
                app.onNodeWithTag(ReportsTestTags.LIST).performScrollToNode(hasTestTag(ReportsTestTags.EXPORT_BUTTON))
            }.isSuccess
        }
        app.onNodeWithTag(ReportsTestTags.EXPORT_BUTTON).performClick()
        var started: Intent? = null
        // nextStartedActivity removes each recorded start as it returns it. The loop keeps the
        // first non-null intent in started for the checks below.
        app.waitUntil(10_000) { started = shadowOf(app.activity).nextStartedActivity; started != null }
        // The export is a chooser wrapping an ACTION_SEND of text/csv whose stream URI carries the
        // app's file provider authority.
        assertEquals(Intent.ACTION_CHOOSER, started!!.action)
        val send = started!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/csv", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.dorlaren.merchant.fileprovider", uri.authority)
        // The file sits in the cache's exports folder, named for the 7-day period the report opens
        // with, and begins with the store_order_number column.
        val file = File(File(app.activity.cacheDir, "exports"), "orders-7d.csv")
        assertTrue(file.readText().startsWith("store_order_number,"))
    }

    @Test fun staffSeesOnlyOrdersAndAccountTabs() {
        // A staff sign-in still lands on incoming orders, but gets neither the Products nor the My
        // store tab, nor the reports entry.
        app.signIn("staff@dorlaren.test")
        app.waitForText(card(1))
        app.waitForNoText(text(R.string.merchant_tab_products))
        app.onNodeWithText(text(R.string.merchant_tab_account)).assertExists()
        assertAbsent(text(R.string.merchant_tab_my_store))
        app.onAllNodesWithTag(OrdersSectionTags.REPORTS).assertCountEquals(0)
    }
}
