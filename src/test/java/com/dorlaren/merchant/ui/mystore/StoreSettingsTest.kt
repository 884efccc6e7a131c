/*
 * Exercises the store settings screens reached from the My store and Account tabs: the profile
 * with its logo upload, the subscription, delivery towns, and the pickup point with its location.
 * Each test opens a row, either through openTabRow or by tapping it. It then edits fields found by
 * their labels through field and retype, and saves. Afterwards it reads TestBackend.stub.world to
 * check what the backend stored. Refused saves are checked through their snackbar messages.
 * Robolectric shadows supply the image picker's result, the location permission and the device's
 * last known position.
 */
package com.dorlaren.merchant.ui.mystore

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dorlaren.merchant.AppRule
import com.dorlaren.merchant.MainActivity
import com.dorlaren.merchant.R
import com.dorlaren.merchant.TestBackend
import com.dorlaren.merchant.openTabRow
import com.dorlaren.merchant.signIn
import com.dorlaren.merchant.text
import com.dorlaren.merchant.waitForText
import com.dorlaren.merchant.waitOutSnackbar
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreSettingsTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { TestBackend.fresh() }
    }

    @get:Rule val app = createAndroidComposeRule<MainActivity>()
    private val world get() = TestBackend.stub.world

    @Before fun freshWorld() { TestBackend.fresh() }

    /**
     * Scrolls before clicking, so the labelled node must already exist inside a scrollable
     * container. Unlike field, it does not wait for the node to appear.
     */
    private fun AppRule.tap(label: Int) = onNodeWithText(text(label)).performScrollTo().performClick()

    /** The [index]th text field labelled [label], once the screen has loaded it. */
    private fun AppRule.field(label: Int, index: Int = 0): SemanticsNodeInteraction {
        val matcher = hasSetTextAction() and hasText(text(label))
        // Waits until more than index such fields exist: index 0 needs one and index 1 needs two.
        // It then returns that field.
        waitUntil(10_000) { onAllNodes(matcher).fetchSemanticsNodes().size > index }
        return onAllNodes(matcher)[index]
    }

    private fun AppRule.retype(label: Int, value: String, index: Int = 0) =
        field(label, index).performScrollTo().performTextReplacement(value)

    @Test fun profileRefusesBlankArabicNameThenSavesAndUploadsLogo() {
        app.openTabRow(R.string.merchant_tab_my_store, R.string.merchant_my_store_profile_row)
        // The blank Arabic name is refused. The later save with a name and phone reaches the
        // backend, and both values are checked there.
        app.retype(R.string.merchant_store_profile_name_ar_label, "")
        app.tap(R.string.merchant_store_profile_save_button)
        app.waitOutSnackbar(R.string.merchant_store_profile_name_required)
        app.retype(R.string.merchant_store_profile_name_ar_label, "مخبز الكرمل")
        app.retype(R.string.merchant_store_profile_phone_label, "+972501112233")
        app.tap(R.string.merchant_store_profile_save_button)
        app.waitOutSnackbar(R.string.merchant_store_profile_saved)
        assertEquals("مخبز الكرمل", world.store.names.ar)
        assertEquals("+972501112233", world.store.phone)

        val png = File(app.activity.cacheDir, "logo.png")
        // A 40 by 30 PNG with one red pixel is written to the cache, so the picker result can
        // point to it by file URI.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB).apply { setRGB(1, 1, 0xFF0000) }, "png", png)
        app.tap(R.string.merchant_store_profile_upload_logo)
        // Lets the click settle, so the picker launch is recorded before the shadow is asked for
        // it.
        app.waitForIdle()
        val picker = shadowOf(app.activity).nextStartedActivityForResult
        // Robolectric hands the picker's own intent back with RESULT_OK and the PNG's file URI.
        shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // The store's logo id moves away from "img-logo" once the upload is recorded. The new
        // image must carry purpose "logo" and the PNG's width of 40.
        app.waitUntil(10_000) { world.store.logoId != "img-logo" }
        val logo = world.images.first { it.id == world.store.logoId }
        assertEquals("logo" to 40, logo.purpose to logo.width)
    }

    @Test fun subscriptionShowsTheFreePlan() {
        app.openTabRow(R.string.merchant_tab_account, R.string.merchant_account_subscription_link)
        app.waitForText(text(R.string.merchant_subscription_free_status))
        app.onNodeWithText(text(R.string.merchant_subscription_no_commission_notice)).assertExists()
    }

    @Test fun deliveryTownsRefuseBlankFeeThenSaveFeesToAllActiveTowns() {
        // Delivery starts switched off, so the toggle below turns it on and acceptsDelivery must
        // end true.
        world.store.acceptsDelivery = false
        app.openTabRow(R.string.merchant_tab_my_store, R.string.merchant_my_store_delivery_row)
        app.retype(R.string.merchant_delivery_minimum_order_label, "40")
        app.onNodeWithContentDescription(text(R.string.merchant_delivery_enabled_toggle)).performClick()
        // The town list is lazy, so performScrollToNode on it brings rows that are not yet
        // composed onto the screen before they are edited.
        val list = app.onNode(hasScrollToIndexAction())
        list.performScrollToNode(hasText(text(R.string.merchant_delivery_town_fee_label)))
        // With the first town's fee blank, the save is refused with the fee-required message.
        app.retype(R.string.merchant_delivery_town_fee_label, "")
        list.performScrollToNode(hasText(text(R.string.merchant_delivery_save_button)))
        app.onNodeWithText(text(R.string.merchant_delivery_save_button)).performClick()
        app.waitOutSnackbar(R.string.merchant_delivery_fee_required_error)

        list.performScrollToNode(hasText(text(R.string.merchant_delivery_town_fee_label)))
        // The field was blanked above, so typing "12" leaves it reading 12.
        app.field(R.string.merchant_delivery_town_fee_label).performTextInput("12")
        app.retype(R.string.merchant_delivery_town_free_above_label, "200")
        // The first apply-to-all control copies the fee to the other active town. The free-above
        // amount is not copied, so only one town ends with it.
        app.onAllNodesWithText(text(R.string.merchant_delivery_apply_fee_to_all))[0].performScrollTo().performClick()
        list.performScrollToNode(hasText(text(R.string.merchant_delivery_save_button)))
        app.onNodeWithText(text(R.string.merchant_delivery_save_button)).performClick()
        app.waitForText(text(R.string.merchant_delivery_saved))
        val active = world.store.serviceTowns.filter { it.is_active }
        // Amounts are stored in minor units, a hundred to the unit. A fee of 12 becomes 1200, 200
        // becomes 20000 and a minimum of 40 becomes 4000. The list of two fees also shows that
        // exactly two towns are active.
        assertEquals(listOf(1200, 1200), active.map { it.delivery_fee_minor })
        assertEquals(1, active.count { it.free_delivery_above_minor == 20000 })
        assertEquals(true to 4000, world.store.acceptsDelivery to world.store.minimumOrder)
    }

    @Test fun deliveryTownsThatFailToLoadShowTheErrorAndCannotBeSaved() {
        app.signIn()
        app.waitForText(text(R.string.merchant_tab_my_store)).performClick()
        // The row is found before the role changes, so the tab still offers it. Only the delivery
        // screen's own load meets the server's refusal.
        val row = app.waitForText(text(R.string.merchant_my_store_delivery_row))
        // The store owner's rights are gone on the server, so the delivery settings are refused.
        synchronized(world) { world.user("user-owner")!!.role = "staff" }
        row.performScrollTo().performClick()
        // The refusal is shown as the server's literal message, not as a string resource.
        app.waitForText("Only the store owner may do this")
        app.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text(R.string.merchant_delivery_save_button)))
        // With the towns not loaded, the save button stays disabled.
        app.onNodeWithText(text(R.string.merchant_delivery_save_button)).assertIsNotEnabled()
    }

    @Test fun pickupRefusesLatitude91ThenSavesPointAndLandmark() {
        // No coordinates and a town the catalog lacks: the map has nothing to frame, so the fields show.
        world.store.apply { lat = null; lng = null; townId = "town-gone"; acceptsPickup = false }
        app.openTabRow(R.string.merchant_tab_my_store, R.string.merchant_my_store_pickup_row)
        app.field(R.string.merchant_pickup_landmark_label).performTextReplacement("قرب الجامع")
        app.onNodeWithContentDescription(text(R.string.merchant_pickup_enabled_toggle)).performClick()
        // 91 lies outside the −90..90 range of latitude, so the save is refused and the store
        // keeps no latitude.
        app.field(R.string.merchant_pickup_latitude_label).performTextInput("91")
        app.field(R.string.merchant_pickup_longitude_label).performTextInput("35.3")
        app.tap(R.string.merchant_pickup_save_button)
        app.waitOutSnackbar(R.string.merchant_pickup_coordinates_invalid)
        assertEquals(null, world.store.lat)

        // 32.71 is in range. This save also carries the landmark and the pickup toggle set
        // earlier, and all four values are checked below.
        app.retype(R.string.merchant_pickup_latitude_label, "32.71")
        app.tap(R.string.merchant_pickup_save_button)
        app.waitForText(text(R.string.merchant_pickup_saved))
        world.store.let { assertEquals(listOf(32.71, 35.3, "قرب الجامع", true), listOf(it.lat, it.lng, it.landmark, it.acceptsPickup)) }
    }

    @Test fun locateMeMovesThePinToTheDevicePosition() {
        // Grants fine location, enables the GPS provider and gives it a last known fix at 32.8,
        // 35.1, stamped with the current time.
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.activity.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 32.8; longitude = 35.1; time = System.currentTimeMillis()
        })
        app.openTabRow(R.string.merchant_tab_my_store, R.string.merchant_my_store_pickup_row)
        app.waitForText(text(R.string.merchant_pickup_my_location)).performScrollTo().performClick()
        // The pin's position is shown with six decimals, so 32.8 and 35.1 read as 32.800000 and
        // 35.100000.
        app.waitForText("32.800000, 35.100000")
        app.tap(R.string.merchant_pickup_save_button)
        app.waitForText(text(R.string.merchant_pickup_saved))
        assertTrue(world.store.lat == 32.8 && world.store.lng == 35.1)
    }
}
