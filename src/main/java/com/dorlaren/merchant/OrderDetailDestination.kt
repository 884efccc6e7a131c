/*
 * Builds the order-detail content from the route's orderId, which falls back to an empty string
 * when absent. The view model is remembered per order id and gets both the repository and the
 * session manager. The session's access flow is collected as Compose state, so any change to
 * store-management rights recomposes this content. The complaint callback is rebuilt to match the
 * new rights, and when present it navigates with the same order id.
 */
package com.dorlaren.merchant

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.merchant.ui.navigation.Screen
import com.dorlaren.merchant.ui.orders.OrderDetailScreen
import com.dorlaren.merchant.ui.orders.OrderDetailViewModel

/**
 * Order detail. Filing a complaint is offered only to members who can manage the store;
 * for everyone else the action is left out.
 */
@Suppress("FunctionName")
internal fun OrderDetailDestination(
    app: MerchantApplication,
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    val orderId = backStackEntry.arguments?.getString("orderId") ?: ""
    val vm = remember(orderId) { OrderDetailViewModel(orderId, app.repository, app.sessionManager) }
    val access by app.sessionManager.access.collectAsState()
    OrderDetailScreen(
        orderId = orderId,
        viewModel = vm,
        onBack = { navController.popBackStack() },
        onFileComplaint = if (access.canManageStore) {
            { navController.navigate(Screen.OpenComplaint.createRoute(orderId)) }
        } else {
            // The null is chosen on every recomposition where canManageStore is false, so losing
            // the right withdraws the callback right away.
            null
        },
    )
}
