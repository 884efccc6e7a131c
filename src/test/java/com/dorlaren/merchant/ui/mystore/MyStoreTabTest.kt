/*
 * Drives the My store tab of MainActivity under Robolectric and checks the status line, weekly
 * hours, pausing and resuming, and closure days. Each test may seed the backend's world, then
 * opens the tab through openMyStore and acts on the screen through tap and Compose semantics
 * matchers. It then asserts both on the texts shown and on the world's store. Writes and
 * multi-step reads of hours and exceptions hold the lock on world.
 */
package com.dorlaren.merchant.ui.mystore

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dorlaren.merchant.MainActivity
import com.dorlaren.merchant.MerchantApplication
import com.dorlaren.merchant.R
import com.dorlaren.merchant.TestBackend
import com.dorlaren.merchant.data.model.PauseReasonHelper
import com.dorlaren.merchant.data.model.StoreOpeningPeriod
import com.dorlaren.merchant.readyDevice
import com.dorlaren.merchant.signIn
import com.dorlaren.merchant.text
import com.dorlaren.merchant.waitFor
import com.dorlaren.merchant.waitForNoText
import com.dorlaren.merchant.waitForText
import com.dorlaren.merchant.waitOutSnackbar
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyStoreTabTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { TestBackend.fresh() }
    }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()
    /**
     * These are getters, so every use reads TestBackend.stub.world again instead of keeping the
     * instance seen when the test object was built.
     */
    private val world get() = TestBackend.stub.world
    private val store get() = world.store

    @Before fun freshWorld() { TestBackend.fresh() }

    /**
     * Replaces the whole list of periods. Tests call it before openMyStore, so the tab is opened
     * only after the hours are in place.
     */
    private fun setHours(vararg periods: StoreOpeningPeriod) =
        synchronized(world) { store.hours = periods.toMutableList() }

    /** Signs in as the owner, with the network the store writes require, and opens My store. */
    private fun openMyStore() {
        app.readyDevice()
        app.signIn()
        app.waitForText(text(R.string.merchant_tab_my_store)).performClick()
        app.waitForText(text(R.string.merchant_store_status))
    }

    private fun tap(label: Int) {
        val button = hasText(text(label)) and hasClickAction() and isEnabled()
        app.waitFor(button)
        // When several enabled, clickable nodes carry the label, the last one in the fetched list
        // is clicked. With two matches, the index is 2 - 1 = 1.
        val node = app.onAllNodes(button).let { it[it.fetchSemanticsNodes().size - 1] }
        // performScrollTo needs a scrollable ancestor, so it is called only when the node sits
        // inside one. A button outside any scroll container is clicked where it is.
        if (hasAnyAncestor(hasScrollAction()).matches(node.fetchSemanticsNode())) node.performScrollTo()
        node.performClick()
    }

    @Test fun statusShowsOpenNow() {
        // Seven periods, days 0 through 6 from 00:00 to 24:00, cover every hour of the week, so
        // the status reads open whatever the clock says.
        setHours(*(0..6).map { StoreOpeningPeriod(it, "00:00", "24:00") }.toTypedArray())
        openMyStore()
        app.waitForText(text(R.string.merchant_store_status_open_now))
    }

    @Test fun statusShowsClosedAndNextOpening() {
        val zone = world.zone
        // The only period falls two days ahead in the backend's zone, so neither today nor
        // tomorrow has hours and the store is closed now.
        val day = LocalDate.now(zone).plusDays(2)
        // DayOfWeek.value runs from 1 for Monday to 7 for Sunday. The % 7 turns Sunday into 0 and
        // leaves the rest unchanged, matching the 0..6 day numbers used above.
        setHours(StoreOpeningPeriod(day.dayOfWeek.value % 7, "10:00", "11:00"))
        openMyStore()
        app.waitForText(text(R.string.merchant_store_status_closed_now))
        // The language falls back to "ar" when none is stored. The expected label comes from the
        // ISO instant of 10:00 on that day in the same zone, passed through
        // PauseReasonHelper.formatExpectedReturnAt.
        val lang = MerchantApplication.instance.sessionManager.getPreferredLanguage() ?: "ar"
        val opens = day.atTime(10, 0).atZone(zone).toInstant().toString()
        val next = PauseReasonHelper.formatExpectedReturnAt(opens, lang)!!
        app.waitForText(text(R.string.merchant_next_opens_at, next))
    }

    @Test fun weeklyHoursRefuseOverlapThenSave() {
        setHours(StoreOpeningPeriod(1, "09:00", "13:00"), StoreOpeningPeriod(1, "16:00", "22:00"))
        openMyStore()
        // Of the four times shown, only the second period's opening time reads "16:00", so this
        // matcher finds a single field.
        val second = hasSetTextAction() and hasText("16:00")
        app.waitFor(second)
        // "4pm" is not an HH:mm time, so the save is refused with the invalid-time message.
        app.onNode(second).performScrollTo().performTextReplacement("4pm")
        tap(R.string.merchant_opening_hours_save)
        app.waitOutSnackbar(R.string.merchant_hours_error_invalid_time)
        // The field is now found by the text it holds. 12:00 is a valid time but falls inside
        // 09:00–13:00, so the next save meets the overlap error instead.
        app.onNode(hasSetTextAction() and hasText("4pm")).performScrollTo().performTextReplacement("12:00")
        tap(R.string.merchant_opening_hours_save)
        app.waitForText(text(R.string.merchant_hours_error_overlap))
        assertEquals("16:00", store.hours[1].opens_at)
        // The message's snackbar covers the save button until it goes.
        app.waitForNoText(text(R.string.merchant_hours_error_overlap), timeoutMs = 15_000)
        // 14:00 starts after the first period ends at 13:00, so nothing overlaps and the save
        // stores 09:00–13:00 and 14:00–22:00.
        app.onNode(hasSetTextAction() and hasText("12:00")).performScrollTo().performTextReplacement("14:00")
        tap(R.string.merchant_opening_hours_save)
        app.waitForText(text(R.string.merchant_opening_hours_saved))
        assertEquals(
            listOf(StoreOpeningPeriod(1, "09:00", "13:00"), StoreOpeningPeriod(1, "14:00", "22:00")),
            synchronized(world) { store.hours.toList() },
        )
    }

    @Test fun pauseWithReasonAndDurationThenResume() {
        openMyStore()
        tap(R.string.merchant_pause_store_action)
        app.waitForText(text(R.string.merchant_pause_store_title))
        // The sheet opens half way; dragged up, its form scrolls on the small default screen.
        app.onNode(hasText(text(R.string.merchant_pause_store_title)) and hasAnyAncestor(isDialog()))
            .performTouchInput { swipeUp() }
        tap(R.string.merchant_pause_reason_maintenance)
        tap(R.string.merchant_pause_duration_one_hour)
        tap(R.string.merchant_pause_confirm_button)
        app.waitUntil(10_000) { store.status == "paused" }
        assertEquals("maintenance", store.pauseReason)
        // The chosen duration is one hour, and some time passes before this line runs. toMinutes
        // truncates, so 59 minutes 40 seconds counts as 59, and the range allows up to five
        // minutes of delay.
        val back = Duration.between(Instant.now(), Instant.parse(store.expectedReturnAt!!))
        assertTrue(back.toMinutes() in 55..60)
        app.waitForText(text(R.string.merchant_store_status_paused_now))
        // The message's snackbar covers the resume button until it goes.
        app.waitForNoText(text(R.string.merchant_pause_success), timeoutMs = 15_000)
        tap(R.string.merchant_resume_store_action)
        app.waitUntil(10_000) { store.status == "published" }
        assertNull(store.pauseReason)
        app.waitForText(text(R.string.merchant_pause_store_action))
    }

    @Test fun closureDayAddedThroughDateInputAndDeleted() {
        openMyStore()
        // single throws unless exactly one closure exists when the tab opens. Its id tells the
        // seeded closure apart from the one added below.
        val seeded = synchronized(world) { store.exceptions.single() }
        tap(R.string.merchant_add_exception)
        tap(R.string.merchant_exception_pick_date)
        val day = LocalDate.now().plusDays(20)
        // The picker's control whose content description contains "text input" is clicked so the
        // date can be typed rather than picked from a calendar.
        app.onNode(hasContentDescription("text input", substring = true, ignoreCase = true) and hasClickAction())
            .performClick()
        val reasonField = hasSetTextAction() and hasText(text(R.string.merchant_exception_reason))
        // The date field is the dialog's editable field that is not the reason field. The date
        // goes in as digits only: month, day, then the four-digit year.
        app.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()) and !reasonField)
            .performTextInput(day.format(DateTimeFormatter.ofPattern("MMddyyyy")))
        // The first confirm closes the date picker. The second, after the reason is typed, submits
        // the closure.
        tap(R.string.merchant_confirm_button)
        app.onNode(reasonField).performTextInput("Wedding")
        tap(R.string.merchant_confirm_button)
        app.waitForText(text(R.string.merchant_exception_added))
        val added = synchronized(world) { store.exceptions.firstOrNull { it.id != seeded.id } }
        assertNotNull(added)
        // The start is compared with midnight of that day in the system default zone, not in
        // world.zone.
        assertEquals(day.atStartOfDay(ZoneId.systemDefault()).toInstant(), added!!.startsAt)
        assertEquals("Wedding", added.reason?.ar)
        assertTrue(added.fullyClosed)

        // Afterwards only the added closure remains, so the first delete icon in the list belongs
        // to the seeded closure.
        app.onAllNodes(hasContentDescription(text(R.string.merchant_exception_delete)))[0]
            .performScrollTo().performClick()
        app.waitForText(text(R.string.merchant_exception_delete_confirm))
        // onNodeWithText matches text only, so the delete icons, which carry the label as a
        // content description, are not matched.
        app.onNodeWithText(text(R.string.merchant_exception_delete)).performClick()
        app.waitForText(text(R.string.merchant_exception_deleted))
        assertEquals(listOf(added.id), synchronized(world) { store.exceptions.map { it.id } })
    }
}
