/*
 * Hosts the merchant app's screens. The activity keeps the order id from a new-order notification
 * in Compose state, and MerchantAppContent opens that order once the user is logged in, then
 * clears the id through a callback. MerchantAppContent also starts at login or the main screen
 * depending on the session, and refreshes permissions or returns to login whenever the signed-in
 * flag changes. Everything is wrapped in UpdateGate, which uses the repository's update check and
 * opens the download link in another app. While logged in, a new-order alert overlay is drawn
 * above the navigation graph.
 */
package com.dorlaren.merchant

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.NavHostController
import com.dorlaren.core.theme.DorlarenTheme
import com.dorlaren.core.update.UpdateGate
import com.dorlaren.merchant.notification.NotificationHelper
import com.dorlaren.merchant.ui.navigation.Screen
import com.dorlaren.merchant.ui.orders.NewOrderAlertOverlay

/**
 * The app's only activity. It shows [MerchantAppContent] in the app's theme and hands it the order id a new-order
 * notification opens it with, at start or while it runs.
 */
class MainActivity : ComponentActivity() {
    /**
     * Compose state, so a new value recomposes MerchantAppContent and restarts the effect keyed on
     * it; the content's callback sets it back to null after navigating.
     */
    private var pendingOrderId by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity restores its back stack, which already holds the order it opened.
        if (savedInstanceState == null) pendingOrderId = intent.getStringExtra(NotificationHelper.EXTRA_ORDER_ID)
        setContent {
            val themePreference by MerchantApplication.instance.sessionManager.themePreference.collectAsState()
            DorlarenTheme(themePreference = themePreference) {
                MerchantAppContent(
                    pendingOrderId = pendingOrderId,
                    onClearPendingOrder = { pendingOrderId = null },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this one and not the launch
        // intent.
        setIntent(intent)
        // Only an intent carrying the extra changes the pending id; an intent without it leaves
        // any pending id untouched.
        intent.getStringExtra(NotificationHelper.EXTRA_ORDER_ID)?.let { pendingOrderId = it }
    }
}

@Composable
fun MerchantAppContent(
    pendingOrderId: String?,
    onClearPendingOrder: () -> Unit,
) {
    val app = MerchantApplication.instance
    val navController = rememberNavController()
    val isLoggedIn = app.sessionManager.isLoggedIn()
    val startDestination = if (isLoggedIn) Screen.Main.route else Screen.Login.route

    val context = LocalContext.current
    // Keyed on the id, so it runs once per change. If the user is logged out, the id is neither
    // used nor cleared. For example, with "A" pending while logged out, nothing happens, and a
    // later "A" leaves the key unchanged, so the effect does not run again.
    LaunchedEffect(pendingOrderId) {
        if (pendingOrderId != null && pendingOrderId.isNotBlank() && app.sessionManager.isLoggedIn()) {
            navController.navigate(Screen.OrderDetail.createRoute(pendingOrderId))
            // Resetting to null lets a later notification for the same order change the key again
            // (null to id) and reopen it.
            onClearPendingOrder()
        }
    }

    val signedIn by app.sessionManager.signedIn.collectAsState()
    // Also runs on first composition. With signedIn true it reloads permissions, and with false it
    // sends the user to login unless login is already showing.
    LaunchedEffect(signedIn) {
        if (signedIn) {
            app.repository.refreshSessionPermissions()
        } else if (navController.currentDestination?.route != Screen.Login.route) {
            // Signed out: return to login and clear the back stack.
            navController.navigate(Screen.Login.route) {
                // Popping from the graph root inclusively removes every entry, so Back from login
                // cannot return to a signed-in screen.
                popUpTo(0) { inclusive = true }
            }
        }
    }

    UpdateGate(
        checkUpdate = app.repository::checkForAppUpdate,
        onDownload = { url -> openDownloadUrl(context, url) },
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            MerchantNavHost(navController, startDestination, app)

            // New-order alerts are shown over whichever screen is open while logged in.
            if (app.sessionManager.isLoggedIn()) {
                NewOrderAlertOverlay(
                    repository = app.repository,
                    currency = app.sessionManager.storeCurrency,
                    onOpenOrder = { orderId ->
                        navController.navigate(Screen.OrderDetail.createRoute(orderId))
                    },
                )
            }
        }
    }
}

/**
 * Hands the URL to whichever app handles viewing it, such as a browser or store.
 */
private fun openDownloadUrl(context: Context, url: String) {
    context.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse(url)),
    )
}

@Composable
private fun MerchantNavHost(
    navController: NavHostController,
    startDestination: String,
    application: MerchantApplication,
) {
    // Some destinations pass their factory's result straight in as content. Others wrap it in a
    // lambda that calls the result with this scope and the back stack entry. Both end up running
    // the same (scope, entry) content.
    NavHost(navController = navController, startDestination = startDestination) {
        composable(Screen.Login.route) { LoginNavEntry(navController, application)(this, it) }
        composable(Screen.Main.route) { MainDestination(navController)(this, it) }
        composable(
            route = Screen.OrderDetail.route,
            arguments = listOf(navArgument("orderId") { type = NavType.StringType }),
            content = OrderDetailDestination(application, navController),
        )
        composable(
            route = Screen.ProductEdit.route,
            arguments = listOf(navArgument("productId") {
                type = NavType.StringType
                // Nullable with a null default, so the route can be opened without a product id
                // and the argument then reads as null.
                nullable = true
                defaultValue = null
            }),
            content = ProductEditDestination(navController, application),
        )
        composable(Screen.Categories.route, content = CategoriesDestination(navController, application))
        composable(Screen.ServiceTowns.route, content = ServiceTownsDestination(navController, application))
        composable(Screen.Pickup.route, content = PickupDestination(application, navController))
        composable(Screen.StoreProfile.route) { StoreProfileNavEntry(navController, application)(this, it) }
        composable(Screen.Subscription.route) { SubscriptionNavEntry(navController)(this, it) }
        composable(Screen.Discounts.route) { DiscountsNavEntry(navController, application)(this, it) }
        composable(Screen.Reviews.route) { ReviewsNavEntry(navController, application)(this, it) }
        composable(Screen.Sections.route) { SectionsNavEntry(navController, application)(this, it) }
        composable(Screen.Staff.route) { StaffNavEntry(navController, application)(this, it) }
        composable(Screen.ChangeEmail.route) { ChangeEmailNavEntry(navController, application)(this, it) }
        composable(Screen.ChangePhone.route) { ChangePhoneDestination(navController, application)(this, it) }
        composable(Screen.Complaints.route) { ComplaintsDestination(navController, application)(this, it) }
        composable(
            route = Screen.ComplaintDetail.route,
            arguments = listOf(navArgument("complaintId") { type = NavType.StringType }),
        ) { ComplaintDetailDestination(navController, application)(this, it) }
        composable(
            route = Screen.OpenComplaint.route,
            arguments = listOf(navArgument("orderId") { type = NavType.StringType }),
            content = OpenComplaintDestination(navController, application),
        )
    }
}
