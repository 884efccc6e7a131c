/*
 * Drives the Products tab of the running app against the backend replacement, checking both what
 * the screen shows and what the replacement's world holds afterwards. Each test starts from a
 * reset world and signs in through openProducts. A test may first edit the world under its lock so
 * the list loads with that state. The helpers wait before they assert, and awaitWorld polls the
 * world while the app processes replies.
 */
package com.dorlaren.merchant.ui.products

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dorlaren.merchant.MainActivity
import com.dorlaren.merchant.R
import com.dorlaren.merchant.TestBackend
import com.dorlaren.merchant.readyDevice
import com.dorlaren.merchant.signIn
import com.dorlaren.merchant.text
import com.dorlaren.merchant.waitFor
import com.dorlaren.merchant.waitForText
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Products tab through the app, on a tall screen so the whole product list is composed at once. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class ProductsTabTest {
    /**
     * Runs once before any rule of this class launches MainActivity, so TestBackend is prepared
     * before the first launch; setUp resets it again for each test.
     */
    companion object {
        @BeforeClass @JvmStatic fun backend() { TestBackend.fresh() }
        private const val MANAKISH = "مناقيش"
        private const val BREAD = "خبز طابون"
        private const val COFFEE = "قهوة عربية"
    }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each read follows TestBackend.stub.world as it is at that moment rather than
     * keeping the world from class setup.
     */
    private val world get() = TestBackend.stub.world
    /**
     * first throws when no product has the id, so looking up a removed product fails the test; the
     * failing bulk test therefore reads only prod-1.
     */
    private fun product(id: String) = world.products.first { it.id == id }
    private fun variant(id: String) = world.products.flatMap { it.variants }.first { it.id == id }

    /** Waits, letting the app run its replies, until the backend replacement's world meets [condition]. */
    private fun awaitWorld(condition: () -> Boolean) =
        app.waitUntil(10_000) { app.waitForIdle(); synchronized(world) { condition() } }

    /**
     * The world is reset before every test because the tests change availability and prices and
     * even remove a product.
     */
    @Before fun setUp() {
        TestBackend.fresh()
        app.readyDevice()
    }

    /** Signs in as the owner and opens Products. */
    private fun openProducts() {
        app.signIn()
        app.waitForText(text(R.string.merchant_tab_products)).performClick()
        app.waitForText(COFFEE)
    }

    /** The availability switch named for [name], once no request for it is pending. */
    private fun switch(name: String): SemanticsNodeInteraction {
        val description = text(R.string.merchant_product_availability_toggle_name, name)
        app.waitFor(hasContentDescription(description))
        return app.onNodeWithContentDescription(description)
    }

    /**
     * Waits for each expected name, then asserts that the other known names are absent:
     * assertShownOnly(COFFEE) waits for COFFEE and checks that MANAKISH and BREAD do not exist.
     * Absent can only mean filtered out because the tall screen composes the whole list.
     */
    private fun assertShownOnly(vararg names: String) {
        names.forEach { app.waitForText(it) }
        (listOf(MANAKISH, BREAD, COFFEE) - names.toSet()).forEach { app.onNodeWithText(it).assertDoesNotExist() }
    }

    /**
     * Turns the chip on and checks the filtered names, then turns it off and checks that all three
     * return, so each chip is checked alone and no filter carries into the next call.
     */
    private fun toggleChip(res: Int, vararg expected: String) {
        app.onNodeWithText(text(res)).performClick()
        assertShownOnly(*expected)
        app.onNodeWithText(text(res)).performClick()
        assertShownOnly(MANAKISH, BREAD, COFFEE)
    }

    @Test fun listSearchAndFilters() {
        // Changed under the world's lock, which the stub's dispatch also holds while it handles a
        // request, and before the list loads so the first fetch already has these values; prod-2
        // is BREAD, as productAndVariantAvailability shows.
        synchronized(world) { product("prod-2").available = false; variant("var-4").amount = null }
        openProducts()
        val search = app.onNode(hasSetTextAction())
        search.performTextInput("قهوة")
        assertShownOnly(COFFEE)
        // Replacement, not input, so the earlier query is dropped; a query matching nothing brings
        // up the empty-results message.
        search.performTextReplacement("zzz")
        app.waitForText(text(R.string.merchant_products_filter_empty_results))
        app.onNodeWithText(text(R.string.merchant_history_clear_filters)).performClick()
        assertShownOnly(MANAKISH, BREAD, COFFEE)
        app.onNodeWithText("zzz").assertDoesNotExist()

        toggleChip(R.string.merchant_products_filter_unavailable, BREAD)
        toggleChip(R.string.merchant_products_filter_no_image, COFFEE)
        toggleChip(R.string.merchant_products_filter_no_price, BREAD, COFFEE)
    }

    @Test fun productAndVariantAvailability() {
        openProducts()
        // A variant's switch carries the variant's name in the same description format as a
        // product's; this one belongs to var-2, as the wait below shows.
        switch("وسط").performClick()
        awaitWorld { !variant("var-2").available }
        switch("وسط").assertIsOff()

        switch(BREAD).performClick()
        awaitWorld { !product("prod-2").available }
        switch(BREAD).assertIsOff()
        assertTrue(product("prod-1").available && variant("var-1").available)
    }

    @Test fun bulkMarkUnavailable() {
        openProducts()
        // Select mode is entered by its icon's description; after that, tapping a row's name
        // selects it, and two taps make the count read 2.
        app.onNodeWithContentDescription(text(R.string.merchant_products_select_mode_enter)).performClick()
        app.onNodeWithText(MANAKISH).performClick()
        app.onNodeWithText(BREAD).performClick()
        app.onNodeWithText(text(R.string.merchant_products_selected_count, 2)).assertExists()
        app.onNodeWithText(text(R.string.merchant_products_bulk_mark_unavailable)).performClick()
        awaitWorld { !product("prod-1").available && !product("prod-2").available }
        app.waitForText(text(R.string.merchant_availability_updated))
        app.onNodeWithContentDescription(text(R.string.merchant_products_select_mode_enter)).assertExists()
        switch(BREAD).assertIsOff()
        assertTrue(product("prod-3").available)
    }

    @Test fun bulkChangeThatFailsForOneProductShowsTheErrorAndKeepsTheSelection() {
        openProducts()
        app.onNodeWithContentDescription(text(R.string.merchant_products_select_mode_enter)).performClick()
        app.onNodeWithText(MANAKISH).performClick()
        app.onNodeWithText(BREAD).performClick()
        // prod-2 is removed after it was selected but before the bulk action, so its update fails
        // while prod-1's succeeds; the message shown matches what the stub's notFound builds for
        // "Product".
        synchronized(world) { world.products.removeIf { it.id == "prod-2" } }
        app.onNodeWithText(text(R.string.merchant_products_bulk_mark_unavailable)).performClick()
        app.waitForText("Product not found")
        app.onNodeWithText(text(R.string.merchant_products_selected_count, 2)).assertExists()
        assertTrue(!product("prod-1").available)
    }

    @Test fun quickPriceEditRejectsInvalidThenSaves() {
        openProducts()
        // Prices are stored in minor units: var-1's amount of 800 shows as 8.00, and 9.5 typed
        // below is saved as 950 and shown as 9.50.
        app.onNodeWithText("8.00", substring = true).performClick()
        // Matched by its label as well, so the search box, which is also a text field, is not
        // picked.
        val field = app.onNode(hasSetTextAction() and hasText(text(R.string.merchant_price_edit_label)))
        field.performTextReplacement("abc")
        app.onNodeWithText(text(R.string.merchant_price_edit_confirm)).performClick()
        app.waitForText(text(R.string.merchant_price_invalid))
        assertTrue(variant("var-1").amount == 800)
        field.performTextReplacement("9.5")
        app.onNodeWithText(text(R.string.merchant_price_edit_confirm)).performClick()
        awaitWorld { variant("var-1").amount == 950 }
        app.waitForText("9.50", substring = true)
    }
}
