/*
 * Shows one complaint, whose id comes from the back-stack argument complaintId, and lets the user
 * go back or open the order the complaint refers to. The callbacks are remembered per
 * navController and the view model per complaint id, so recomposition reuses them.
 */
package com.dorlaren.merchant

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.merchant.ui.complaints.ComplaintDetailScreen
import com.dorlaren.merchant.ui.complaints.ComplaintDetailViewModel
import com.dorlaren.merchant.ui.navigation.Screen

internal class ComplaintDetailDestination(private val navController: NavHostController, private val app: MerchantApplication) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // If the arguments bundle or the complaintId entry is missing, the id becomes an empty
        // string, and that is still passed to the view model.
        val complaintId = backStackEntry.arguments?.getString("complaintId") ?: ""
        val viewModel = remember(complaintId) { ComplaintDetailViewModel(complaintId, app.repository, app.sessionManager) }
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        val onOpenOrder = remember(navController) { { orderId: String ->
            navController.navigate(Screen.OrderDetail.createRoute(orderId))
            Unit
        } }
        ComplaintDetailScreen(viewModel = viewModel, onBack = onBack, onOpenOrder = onOpenOrder)
    }
}
