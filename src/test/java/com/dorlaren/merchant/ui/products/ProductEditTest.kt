/*
 * Drives the Products tab: creating a product, editing, publishing, hiding and deleting one,
 * managing its photos, and viewing categories with their counts. openProducts signs in and opens
 * the tab, waiting for the new-product button. openProduct scrolls the lazy product list to a
 * clickable row and opens its editor. field and button scroll to a control by its label, and
 * confirmInDialog clicks only inside a dialog. Each step is then checked against the backend's
 * products and images, using the ids seeded in the world.
 */
package com.dorlaren.merchant.ui.products

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dorlaren.merchant.MainActivity
import com.dorlaren.merchant.R
import com.dorlaren.merchant.TestBackend
import com.dorlaren.merchant.signIn
import com.dorlaren.merchant.text
import com.dorlaren.merchant.waitFor
import com.dorlaren.merchant.waitForNoText
import com.dorlaren.merchant.waitForText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProductEditTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { TestBackend.fresh() }
    }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()
    private val world get() = TestBackend.stub.world

    @Before fun freshWorld() { TestBackend.fresh() }

    private fun openProducts() {
        app.signIn()
        app.waitForText(text(R.string.merchant_tab_products))
        // Only the clickable node with the label is clicked, so plain text with the same words is
        // ignored.
        app.onNode(hasText(text(R.string.merchant_tab_products)) and hasClickAction()).performClick()
        app.waitFor(newProductButton)
    }

    /** The "new product" button: its label is hidden from semantics by the extended FAB, and its icon has none. */
    private val newProductButton = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and hasClickAction() and
        SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription) and
        /**
         * Nodes inside a lazy list are left out, so no clickable row of the product list can
         * match.
         */
        SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and !hasAnyAncestor(hasScrollToIndexAction())

    /** Opens the editor of the product named [name] from the products list. */
    private fun openProduct(name: String) {
        // The list must be both index-scrollable and vertical, so a list that scrolls only
        // sideways does not match.
        val list = app.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        // Retries the scroll for up to 10 seconds, since it throws until a clickable row with the
        // name exists.
        app.waitUntil(10_000) { runCatching { list.performScrollToNode(hasText(name) and hasClickAction()) }.isSuccess }
        app.onNode(hasText(name) and hasClickAction()).performClick()
        app.waitForText(text(R.string.merchant_product_edit_title))
        // Waits for both the title and the save button, so field and button calls can start
        // straight after.
        app.waitForText(text(R.string.merchant_product_save_button))
    }

    private fun field(label: Int) = app.onNode(hasSetTextAction() and hasText(text(label))).performScrollTo()
    private fun button(label: Int): SemanticsNodeInteraction = app.onNodeWithText(text(label)).performScrollTo()
    /**
     * Labels such as delete show both on the screen and in the confirmation dialog. The dialog
     * ancestor picks the copy in the dialog.
     */
    private fun confirmInDialog(label: Int) = app.onNode(hasText(text(label)) and hasAnyAncestor(isDialog())).performClick()

    /** Waits out the "saved" snackbar, which covers the buttons at the bottom. */
    private fun waitOutSavedMessage() {
        app.waitForText(text(R.string.merchant_product_saved))
        // Uses the default timeout of waitForNoText.
        app.waitForNoText(text(R.string.merchant_product_saved))
    }

    /**
     * firstOrNull returns null once a product is gone, which the delete step waits for.
     */
    private fun product(id: String) = world.products.firstOrNull { it.id == id }
    private fun imagesOf(id: String) = world.images.filter { it.ownerType == "product" && it.ownerId == id }

    @Test fun newProductNeedsArabicNameThenIsCreated() {
        openProducts()
        app.onNode(newProductButton).performClick()
        app.waitForText(text(R.string.merchant_product_name_ar_label))
        button(R.string.merchant_product_save_button).performClick()
        // A save without an Arabic name is refused, and the backend still holds its 3 products.
        app.waitForText(text(R.string.merchant_product_name_required))
        assertEquals(3, world.products.size)

        field(R.string.merchant_product_name_ar_label).performTextInput("كعك")
        button(R.string.merchant_product_category_label).performClick()
        // Picks the clickable category option whose text contains the name. The new product is
        // expected under cat-1.
        app.onNode(hasText("خبز", substring = true) and hasClickAction()).performClick()
        button(R.string.merchant_product_save_button).performClick()
        app.waitUntil(10_000) { world.products.any { it.names.ar == "كعك" } }
        assertEquals("cat-1", world.products.first { it.names.ar == "كعك" }.categoryId)
        app.waitForText("كعك")
    }

    @Test fun productIsEditedPublishedHiddenAndDeleted() {
        openProducts()
        openProduct("قهوة عربية")
        field(R.string.merchant_product_name_ar_label).performTextReplacement("قهوة بالهيل")
        // The price "12" is stored in minor units as 1200 on the product's single variant.
        field(R.string.merchant_product_variant_price_label).performTextInput("12")
        button(R.string.merchant_product_save_button).performClick()
        app.waitUntil(10_000) { product("prod-3")!!.names.ar == "قهوة بالهيل" }
        assertEquals(1200, product("prod-3")!!.variants.single().amount)

        // The saved product is opened again from the list under its new name.
        openProduct("قهوة بالهيل")
        button(R.string.merchant_product_publish_action).performClick()
        app.waitUntil(10_000) { product("prod-3")!!.status == "published" }
        waitOutSavedMessage()
        // Each status change waits on the backend, then the saved message is waited out before the
        // next button is tapped.
        button(R.string.merchant_product_hide_action).performClick()
        app.waitUntil(10_000) { product("prod-3")!!.status == "hidden" }
        waitOutSavedMessage()
        button(R.string.merchant_product_delete_action).performClick()
        confirmInDialog(R.string.merchant_product_delete_action)
        // Delete removes the product from the backend and leads back to the list, where the
        // new-product button shows again.
        app.waitUntil(10_000) { product("prod-3") == null }
        app.waitFor(newProductButton)
    }

    @Test fun photoIsAddedMadePrimaryAndRemoved() {
        // Writes an 8 by 8 red PNG to the cache, which the shadow later hands back as the picker's
        // choice.
        val file = File(app.activity.cacheDir, "photo.png")
        file.outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        openProducts()
        openProduct("خبز طابون")
        button(R.string.merchant_product_add_image).performClick()
        val picker = shadowOf(app.activity).nextStartedActivityForResult.intent
        shadowOf(app.activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // prod-2 starts with one image, img-3. The upload makes two, and the new one is not
        // primary.
        app.waitUntil(10_000) { imagesOf("prod-2").size == 2 }
        val added = imagesOf("prod-2").single { it.id != "img-3" }
        assertFalse(added.isPrimary)

        app.waitForText(text(R.string.merchant_product_image_set_primary)).performScrollTo().performClick()
        app.waitUntil(10_000) { added.isPrimary }
        // Making the new image primary takes the primary flag away from img-3.
        assertFalse(imagesOf("prod-2").single { it.id == "img-3" }.isPrimary)

        // The second remove button belongs to the added image, since only img-3 is left
        // afterwards.
        app.onAllNodesWithText(text(R.string.merchant_product_image_remove))[1].performScrollTo().performClick()
        confirmInDialog(R.string.merchant_product_image_remove)
        app.waitUntil(10_000) { imagesOf("prod-2").map { it.id } == listOf("img-3") }
    }

    @Test fun categoriesShowProductCounts() {
        // prod-3 moves to cat-2 before the tab opens, so the screen must show counts of 2 and 1.
        product("prod-3")!!.categoryId = "cat-2"
        openProducts()
        app.onNodeWithContentDescription(text(R.string.merchant_categories_action)).performClick()
        app.waitForText(text(R.string.merchant_categories_operator_notice))
        app.waitForText("معجنات", substring = true)
        app.waitForText(text(R.string.merchant_categories_product_count, 2))
        app.waitForText(text(R.string.merchant_categories_product_count, 1))
    }
}
