/*
 * Shows the subscription screen as a navigation destination. It needs no application state, so it
 * takes only the controller and passes a single back callback.
 */
package com.dorlaren.merchant

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorlaren.merchant.ui.mystore.SubscriptionScreen

class SubscriptionNavEntry(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SubscriptionScreen(
            remember(navController) {
                {
                    navController.popBackStack()
                }
            }
        )
    }
}
