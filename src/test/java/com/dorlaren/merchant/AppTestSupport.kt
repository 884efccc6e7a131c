package com.dorlaren.merchant

import android.Manifest
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.os.PowerManager
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.dorlaren.stub.backend.MerchantBackendStub
import com.dorlaren.stub.backend.StubWorld
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The backend replacement for app tests: started once on a free port of 127.0.0.1, with the app pointed at it
 * before Robolectric creates the application. Each test class calls [fresh] in its @BeforeClass.
 */
object TestBackend {
    val stub: MerchantBackendStub by lazy {
        MerchantBackendStub().start().also {
            System.setProperty(MerchantApplication.API_BASE_URL_PROPERTY, it.baseUrl)
        }
    }

    /** A newly seeded world, so what one test wrote doesn't leak into the next. */
    fun fresh(): MerchantBackendStub = stub.apply { world = StubWorld.seeded() }
}

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

fun text(id: Int, vararg args: Any): String =
    ApplicationProvider.getApplicationContext<MerchantApplication>().getString(id, *args)

/** Waits until [matcher] matches a node, then returns all the nodes it matches. */
fun AppRule.waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 10_000): SemanticsNodeInteractionCollection {
    waitUntil(timeoutMs) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodes(matcher)
}

/** Waits until [value] shows, then returns its node. */
fun AppRule.waitForText(value: String, substring: Boolean = false, timeoutMs: Long = 10_000): SemanticsNodeInteraction =
    waitFor(hasText(value, substring), timeoutMs)[0]

/** Waits until the lazy list can scroll to a node [matcher] finds, e.g. once the app has loaded it. */
fun AppRule.waitScrollTo(matcher: SemanticsMatcher) =
    waitUntil(10_000) { runCatching { onNode(hasScrollToIndexAction()).performScrollToNode(matcher) }.isSuccess }

/** Waits until no node shows [value], e.g. until its snackbar has timed out. */
fun AppRule.waitForNoText(value: String, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(value).fetchSemanticsNodes().isEmpty() }

/** Waits for the snackbar [message], then lets it time out so it covers nothing. */
fun AppRule.waitOutSnackbar(message: Int) {
    waitForText(text(message))
    mainClock.advanceTimeBy(10_000)
}

/** Signs in, opens the tab labelled [tab] and then its row labelled [row]. */
fun AppRule.openTabRow(tab: Int, row: Int) {
    signIn()
    waitForText(text(tab)).performClick()
    waitForText(text(row)).performScrollTo().performClick()
}

/** Signs in through the login screen with the code the backend replacement made. */
fun AppRule.signIn(email: String = "owner@dorlaren.test") {
    waitForText(text(R.string.merchant_login_email_label))
    onNode(hasText(text(R.string.merchant_login_email_label))).performTextInput(email)
    onNodeWithText(text(R.string.merchant_login_send_code)).performClick()
    waitForText(text(R.string.merchant_login_code_label))
    onNode(hasText(text(R.string.merchant_login_code_label))).performTextInput(TestBackend.stub.lastCode(email)!!)
    onNodeWithText(text(R.string.merchant_login_verify)).performClick()
}

/**
 * A phone set up for the app: alerts allowed and exempt from battery optimisation, so no permission prompt or alert
 * banner covers the screen, and a network with internet, without which the app refuses writes as offline.
 */
fun AppRule.readyDevice() {
    shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    shadowOf(activity.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(activity.packageName, true)
    val cm = activity.getSystemService(ConnectivityManager::class.java)!!
    val internet = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NET_CAPABILITY_INTERNET) }
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, internet)
}
