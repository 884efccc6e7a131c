/*
 * Hosts the main screen and turns each of its click callbacks into a navigation action. Every
 * callback is a lambda remembered against navController, so MainScreen gets the same instances
 * across recompositions, and they are rebuilt only if a different controller is supplied. Most
 * callbacks push a fixed route. The order and product clicks build a route from an id, and
 * sign-out replaces the stack with the login screen.
 */
package com.dorlaren.merchant

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.merchant.ui.MainScreen
import com.dorlaren.merchant.ui.navigation.Screen

internal class MainDestination(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val onOrderClick = remember(navController) { { orderId: String ->
            navController.navigate(Screen.OrderDetail.createRoute(orderId))
            Unit
        } }
        val onLoginRedirect = remember(navController) { {
            // Pops the back-stack entries up to and including id 0 before Login is pushed, so
            // after sign-out Back does not return to the signed-in screens.
            navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
            Unit
        } }
        val onNewProduct = remember(navController) { {
            // A null id sends the user to ProductEdit with no product, which is the new-product
            // case. onProductClick below uses the same screen with an existing id.
            navController.navigate(Screen.ProductEdit.createRoute(null))
            Unit
        } }
        // This goes to the same destination as onNewProduct, but puts the tapped product's id in
        // the route.
        val onProductClick = remember(navController) { { productId: String ->
            navController.navigate(Screen.ProductEdit.createRoute(productId))
            Unit
        } }
        // Each callback from here down pushes one fixed route with no arguments and leaves the
        // main screen beneath it on the back stack.
        val onCategories = remember(navController) { {
            navController.navigate(Screen.Categories.route)
            Unit
        } }
        val onServiceTowns = remember(navController) { {
            navController.navigate(Screen.ServiceTowns.route)
            Unit
        } }
        val onPickup = remember(navController) { {
            navController.navigate(Screen.Pickup.route)
            Unit
        } }
        val onStoreProfile = remember(navController) { {
            navController.navigate(Screen.StoreProfile.route)
            Unit
        } }
        val onSubscription = remember(navController) { {
            navController.navigate(Screen.Subscription.route)
            Unit
        } }
        val onDiscounts = remember(navController) { {
            navController.navigate(Screen.Discounts.route)
            Unit
        } }
        val onReviews = remember(navController) { {
            navController.navigate(Screen.Reviews.route)
            Unit
        } }
        val onComplaints = remember(navController) { {
            navController.navigate(Screen.Complaints.route)
            Unit
        } }
        val onStaff = remember(navController) { {
            navController.navigate(Screen.Staff.route)
            Unit
        } }
        val onSections = remember(navController) { {
            navController.navigate(Screen.Sections.route)
            Unit
        } }
        val onChangeEmail = remember(navController) { {
            navController.navigate(Screen.ChangeEmail.route)
            Unit
        } }
        val onChangePhone = remember(navController) { {
            navController.navigate(Screen.ChangePhone.route)
            Unit
        } }
        // onLoginRedirect is what gets passed as onSignedOut, so follow this call when tracing
        // sign-out because the two names differ.
        MainScreen(
            onOrderClick = onOrderClick,
            onSignedOut = onLoginRedirect,
            onNewProductClick = onNewProduct,
            onProductClick = onProductClick,
            onCategoriesClick = onCategories,
            onServiceTownsClick = onServiceTowns,
            onPickupClick = onPickup,
            onStoreProfileClick = onStoreProfile,
            onSubscriptionClick = onSubscription,
            onDiscountsClick = onDiscounts,
            onReviewsClick = onReviews,
            onComplaintsClick = onComplaints,
            onStaffClick = onStaff,
            onSectionsClick = onSections,
            onChangeEmailClick = onChangeEmail,
            onChangePhoneClick = onChangePhone
        )
    }
}
