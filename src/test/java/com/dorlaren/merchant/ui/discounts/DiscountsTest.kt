/*
 * Robolectric UI tests for the discounts and coupons screens under My Store, each against a
 * freshly reset TestBackend world. Forms are filled through type, which finds a text field by its
 * label, and sent through save, which first moves the Compose main clock ahead. Results are
 * checked in the world's discounts and coupons lists, where the seeded disc-1 and WELCOME10 must
 * stay enabled while the new entries are ended.
 */
package com.dorlaren.merchant.ui.discounts

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.AppRule
import com.dorlaren.merchant.MainActivity
import com.dorlaren.merchant.R
import com.dorlaren.merchant.TestBackend
import com.dorlaren.merchant.openTabRow
import com.dorlaren.merchant.text
import com.dorlaren.merchant.waitFor
import com.dorlaren.merchant.waitForText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscountsTest {
    companion object {
        /**
         * Runs before the rule launches the first MainActivity, so the stub backend exists when
         * the app starts.
         */
        @BeforeClass @JvmStatic fun backend() { TestBackend.fresh() }
    }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()
    private val world get() = TestBackend.stub.world

    @Before fun freshWorld() { TestBackend.fresh() }

    /**
     * Opens the Discounts row from the My Store tab through the shared openTabRow helper.
     */
    private fun AppRule.openDiscounts() = openTabRow(R.string.merchant_tab_my_store, R.string.merchant_my_store_discounts_row)

    /** The add button: Material keeps an extended FAB's text out of semantics, and its icon has no label. */
    private val addButton = SemanticsMatcher("unlabelled button") {
        it.config.getOrNull(SemanticsProperties.Role) == Role.Button &&
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    }

    /**
     * Takes the first text field whose label matches, scrolls to it and replaces its whole
     * content. Retyping a field after an error therefore overwrites the rejected value.
     */
    private fun AppRule.type(label: Int, value: String) =
        waitFor(hasSetTextAction() and hasText(text(label)))[0].performScrollTo().performTextReplacement(value)

    /** Saves the form, once an earlier snackbar has timed out and no longer covers the button. */
    private fun AppRule.save() {
        // Moves the main clock ten seconds forward in test time, with no real waiting.
        mainClock.advanceTimeBy(10_000)
        onNodeWithText(text(R.string.merchant_discounts_save_action)).performScrollTo().performClick()
    }

    /**
     * A value of 150 percent is refused with an error. A value of 15 then creates a store-wide
     * percentage discount stored as 1500, that is percent times 100, starting at midnight UTC on
     * the given date. Editing it to 20 stores 2000, and ending it disables only the new discount.
     */
    @Test fun discountIsCreatedEditedAndEndedAndPercentAbove100IsRefused() {
        app.openDiscounts()
        app.waitFor(addButton)[0].performClick()
        app.type(R.string.merchant_discounts_value_percentage_label, "150")
        app.type(R.string.merchant_discounts_starts_at_label, "2030-01-01")
        app.save()
        app.waitForText(text(R.string.merchant_discounts_value_invalid))
        app.type(R.string.merchant_discounts_value_percentage_label, "15")
        app.save()
        app.waitUntil(10_000) { world.discounts.size == 2 }
        val created = world.discounts.last()
        assertEquals(listOf("store", "percentage", 1500, "2030-01-01T00:00:00Z"),
            listOf(created.scope, created.discount_type, created.value, created.starts_at.replace(".000", "")))

        // Both cards are listed, so the new discount's card is there to open.
        app.waitUntil(10_000) {
            app.onAllNodes(hasText(text(R.string.merchant_discounts_end_action)) and hasClickAction()).fetchSemanticsNodes().size == 2
        }
        // onNodeWithText needs exactly one node with the store-scope label, so here only the new
        // discount's card may show it.
        app.onNodeWithText(text(R.string.merchant_discounts_scope_store)).performClick()
        app.waitForText(text(R.string.merchant_discounts_edit_title))
        app.type(R.string.merchant_discounts_value_percentage_label, "20")
        app.save()
        app.waitUntil(10_000) { world.discounts.last().value == 2000 }

        // The first end action belongs to the new discount, as the asserts below confirm: it is
        // disabled while disc-1 stays enabled.
        app.waitFor(hasText(text(R.string.merchant_discounts_end_action)) and hasClickAction())[0].performClick()
        app.waitForText(text(R.string.merchant_discounts_ended))
        assertEquals(false, world.discounts.first { it.id == created.id }.is_enabled)
        assertEquals(true, world.discounts.first { it.id == "disc-1" }.is_enabled)
    }

    /**
     * On the coupons tab, saving without a code shows the code-required error. With SPRING5 the
     * coupon is created and listed, and its toggle turns it off while WELCOME10 stays on.
     */
    @Test fun couponNeedsACodeThenIsCreatedAndDisabled() {
        app.openDiscounts()
        app.waitForText(text(R.string.merchant_discounts_tab_coupons)).performClick()
        app.waitForText(bidiIsolate("WELCOME10"))
        app.waitFor(addButton)[0].performClick()
        app.type(R.string.merchant_discounts_value_percentage_label, "10")
        app.type(R.string.merchant_discounts_starts_at_label, "2030-01-01")
        app.type(R.string.merchant_discounts_ends_at_label_required, "2030-02-01")
        app.save()
        app.waitForText(text(R.string.merchant_coupons_code_required))
        app.type(R.string.merchant_coupons_code_label, "SPRING5")
        app.save()
        app.waitUntil(10_000) { world.coupons.any { it.code == "SPRING5" } }
        app.waitForText(bidiIsolate("SPRING5"))

        // The first toggleable node is the new coupon's switch, which the asserts below confirm.
        app.waitFor(isToggleable())[0].performClick()
        app.waitForText(text(R.string.merchant_coupons_ended))
        assertEquals(false, world.coupons.first { it.code == "SPRING5" }.is_enabled)
        assertEquals(true, world.coupons.first { it.code == "WELCOME10" }.is_enabled)
    }
}
