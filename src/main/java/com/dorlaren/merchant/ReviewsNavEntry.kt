/*
 * Mounts the reviews screen in navigation. It gives the screen a view model that gets the
 * repository and the session's store-management flag, plus two callbacks: one pops back, and one
 * opens an order's detail screen.
 */
package com.dorlaren.merchant

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorlaren.merchant.ui.navigation.Screen
import com.dorlaren.merchant.ui.reviews.ReviewsScreen
import com.dorlaren.merchant.ui.reviews.ReviewsViewModel

class ReviewsNavEntry(
    private val navController: NavHostController,
    private val app: MerchantApplication
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val reviewsModel =
            remember { ReviewsViewModel(app.repository, app.sessionManager.access.value.canManageStore) }
        ReviewsScreen(
            reviewsModel,
            remember(navController) {
                {
                    navController.popBackStack()
                }
            },
            remember(navController) {
                { orderId: String ->
                    navController.navigate(Screen.OrderDetail.createRoute(orderId))
                }
            }
        )
    }
}
