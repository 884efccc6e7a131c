/*
 * Builds the content for opening a complaint on one order. It reads the order id from the route,
 * keyed into a remembered view model. Once the complaint is created, it moves on to that
 * complaint's detail screen.
 */
package com.dorlaren.merchant

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.merchant.ui.complaints.OpenComplaintScreen
import com.dorlaren.merchant.ui.complaints.OpenComplaintViewModel
import com.dorlaren.merchant.ui.navigation.Screen

/**
 * A missing orderId argument becomes an empty string, not null. remember(orderId) builds a new
 * view model whenever the id changes.
 */
@Suppress("FunctionName")
internal fun OpenComplaintDestination(
    navController: NavHostController,
    app: MerchantApplication,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    val orderId = backStackEntry.arguments?.getString("orderId") ?: ""
    val vm = remember(orderId) { OpenComplaintViewModel(orderId, app.repository) }
    OpenComplaintScreen(
        viewModel = vm,
        onBack = { navController.popBackStack() },
        onOpened = { complaintId ->
            navController.navigate(Screen.ComplaintDetail.createRoute(complaintId)) {
                // Inclusive popping removes this open-complaint entry before the detail screen is
                // pushed. Pressing back from the complaint detail then skips the finished form.
                popUpTo(Screen.OpenComplaint.route) { inclusive = true }
            }
        },
    )
}
