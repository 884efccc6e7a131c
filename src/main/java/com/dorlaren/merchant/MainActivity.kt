package com.dorlaren.merchant

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.navigation.NavHostController
import com.dorlaren.core.update.UpdateGate
import com.dorlaren.merchant.ui.navigation.Screen
import com.dorlaren.merchant.ui.orders.NewOrderAlertOverlay

/**
 * Root UI for the merchant app. It picks the start screen from the session, follows sign-in
 * changes, opens an order passed in from outside, and shows new-order alerts over the navigation
 * host.
 */
@Composable
fun MerchantAppContent(
    initialOrderId: String?,
    onClearPendingOrder: () -> Unit,
) {
    val app = MerchantApplication.instance
    val navController = rememberNavController()
    val isLoggedIn = app.sessionManager.isLoggedIn()
    // The session is read when this composes, so a logged-in user starts on Main and anyone else
    // starts on Login.
    val startDestination = if (isLoggedIn) Screen.Main.route else Screen.Login.route

    val context = LocalContext.current
    LaunchedEffect(initialOrderId) {
        // Blank ids are ignored, and the session is checked again here rather than trusting the
        // value captured above. If the user is not logged in, the pending order is left uncleared.
        // The effect is keyed on the id, so it runs again only when a different id arrives.
        if (initialOrderId != null && initialOrderId.isNotBlank() && app.sessionManager.isLoggedIn()) {
            navController.navigate(Screen.OrderDetail.createRoute(initialOrderId))
            // Cleared only after navigating, so the same order is not opened a second time.
            onClearPendingOrder()
        }
    }

    val signedIn by app.sessionManager.signedIn.collectAsState()
    // Runs each time the signed-in flag changes. It refreshes permissions on sign-in, and on
    // sign-out it skips navigating when Login is already showing, so Login is not stacked on
    // itself.
    LaunchedEffect(signedIn) {
        if (signedIn) {
            app.repository.refreshSessionPermissions()
        } else if (navController.currentDestination?.route != Screen.Login.route) {
            // Signed out: return to login and clear the back stack.
            navController.navigate(Screen.Login.route) {
                popUpTo(0) { inclusive = true }
            }
        }
    }

    UpdateGate(
        checkUpdate = app.repository::checkForAppUpdate,
        onDownload = { url -> openDownloadUrl(context, url) },
    ) {
        // The nav host is drawn first, so the alert overlay added after it sits on top.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            MerchantNavHost(navController, startDestination, app)

            // New-order alerts are shown over whichever screen is open while logged in.
            if (app.sessionManager.isLoggedIn()) {
                NewOrderAlertOverlay(
                    repository = app.repository,
                    currencySymbol = app.sessionManager.storeCurrency,
                    onTap = { orderId ->
                        navController.navigate(Screen.OrderDetail.createRoute(orderId))
                    },
                )
            }
        }
    }
}

/**
 * Hands the update URL to whichever app handles a view intent for it.
 */
private fun openDownloadUrl(context: Context, url: String) {
    context.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse(url)),
    )
}

/**
 * Each secondary screen is pushed onto the stack and closes with popBackStack, returning to the
 * screen that opened it.
 */
@Composable
private fun MerchantNavHost(
    navController: NavHostController,
    startDestination: String,
    application: MerchantApplication,
) {
    NavHost(navController = navController, startDestination = startDestination) {
        composable(Screen.Login.route) {
            LoginScreen(
                onLoginSuccess = {
                    navController.navigate(Screen.Main.route) {
                        // Login is removed from the stack, so Back from Main does not return to
                        // it.
                        popUpTo(Screen.Login.route) { inclusive = true }
                    }
                },
            )
        }
        composable(Screen.Main.route) {
            MainScreen(
                onNavigateToOrderDetail = { orderId ->
                    navController.navigate(Screen.OrderDetail.createRoute(orderId))
                },
                onNavigateToEditProduct = { productId ->
                    navController.navigate(Screen.ProductEdit.createRoute(productId))
                },
                onNavigateToCategories = {
                    navController.navigate(Screen.Categories.route)
                },
                onNavigateToDiscounts = {
                    navController.navigate(Screen.Discounts.route)
                },
                onNavigateToReviews = {
                    navController.navigate(Screen.Reviews.route)
                },
                onNavigateToSections = {
                    navController.navigate(Screen.Sections.route)
                },
                onNavigateToServiceTowns = {
                    navController.navigate(Screen.ServiceTowns.route)
                },
                onNavigateToPickup = {
                    navController.navigate(Screen.Pickup.route)
                },
                onNavigateToStaff = {
                    navController.navigate(Screen.Staff.route)
                },
                onNavigateToStoreProfile = {
                    navController.navigate(Screen.StoreProfile.route)
                },
                onNavigateToSubscription = {
                    navController.navigate(Screen.Subscription.route)
                },
                onNavigateToComplaints = {
                    navController.navigate(Screen.Complaints.route)
                },
                onNavigateToChangeEmail = {
                    navController.navigate(Screen.ChangeEmail.route)
                },
                onNavigateToChangePhone = {
                    navController.navigate(Screen.ChangePhone.route)
                },
            )
        }
        composable(
            route = Screen.OrderDetail.route,
            arguments = listOf(navArgument("orderId") { type = NavType.StringType }),
        ) {
            OrderDetailScreen(
                onBack = { navController.popBackStack() },
                onNavigateToOpenComplaint = { orderId ->
                    navController.navigate(Screen.OpenComplaint.createRoute(orderId))
                },
            )
        }
        composable(
            route = Screen.ProductEdit.route,
            arguments = listOf(navArgument("productId") {
                type = NavType.StringType
                // The product id may be left out, and the edit screen then gets null.
                nullable = true
                defaultValue = null
            }),
        ) {
            ProductEditScreen(onBack = { navController.popBackStack() })
        }
        composable(Screen.Categories.route) {
            CategoriesScreen(
                onBack = { navController.popBackStack() },
                onNavigateToEditProduct = { productId ->
                    navController.navigate(Screen.ProductEdit.createRoute(productId))
                },
            )
        }
        composable(Screen.ServiceTowns.route) {
            ServiceTownsScreen(onBack = { navController.popBackStack() })
        }
        composable(Screen.Pickup.route) {
            PickupScreen(
                onBack = { navController.popBackStack() },
                onOpenOrder = { orderId ->
                    navController.navigate(Screen.OrderDetail.createRoute(orderId))
                },
            )
        }
        composable(Screen.StoreProfile.route) {
            StoreProfileScreen(onBack = { navController.popBackStack() })
        }
        composable(Screen.Subscription.route) {
            SubscriptionScreen(onBack = { navController.popBackStack() })
        }
        composable(Screen.Discounts.route) {
            DiscountsScreen(onBack = { navController.popBackStack() })
        }
        composable(Screen.Reviews.route) {
            ReviewsScreen(
                onBack = { navController.popBackStack() },
                onOpenOrder = { orderId ->
                    navController.navigate(Screen.OrderDetail.createRoute(orderId))
                },
            )
        }
        composable(Screen.Sections.route) {
            SectionsScreen(onBack = { navController.popBackStack() })
        }
        composable(Screen.Staff.route) {
            StaffScreen(onBack = { navController.popBackStack() })
        }
        composable(Screen.ChangeEmail.route) {
            ChangeEmailScreen(onBack = { navController.popBackStack() })
        }
        composable(Screen.ChangePhone.route) {
            ChangePhoneScreen(onBack = { navController.popBackStack() })
        }
        composable(Screen.Complaints.route) {
            ComplaintsScreen(
                onBack = { navController.popBackStack() },
                onOpenComplaint = { complaintId ->
                    navController.navigate(Screen.ComplaintDetail.createRoute(complaintId))
                },
            )
        }
        composable(
            route = Screen.ComplaintDetail.route,
            arguments = listOf(navArgument("complaintId") { type = NavType.StringType }),
        ) {
            ComplaintDetailScreen(onBack = { navController.popBackStack() })
        }
        composable(
            route = Screen.OpenComplaint.route,
            arguments = listOf(navArgument("orderId") { type = NavType.StringType }),
        ) {
            OpenComplaintScreen(
                onBack = { navController.popBackStack() },
                onSubmitted = { complaintId ->
                    navController.navigate(Screen.ComplaintDetail.createRoute(complaintId)) {
                        // Pops up to the order detail but keeps it. The complaint form is dropped,
                        // so Back from the new complaint returns to the order, not the submitted
                        // form.
                        popUpTo(Screen.OrderDetail.route) { inclusive = false }
                    }
                },
            )
        }
    }
}
