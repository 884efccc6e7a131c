/*
 * Shows the change-phone screen for its navigation destination, with a view model built from the
 * application's repository and a back action that pops the back stack.
 */
package com.dorlaren.merchant

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.merchant.ui.account.ChangePhoneScreen
import com.dorlaren.merchant.ui.account.ChangePhoneViewModel

internal class ChangePhoneDestination(private val navController: NavHostController, private val app: MerchantApplication) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val viewModel = remember { ChangePhoneViewModel(app.repository) }
        // Ending the lambda with Unit makes its type () -> Unit instead of returning the Boolean
        // from popBackStack.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        ChangePhoneScreen(viewModel = viewModel, onBack = onBack)
    }
}
