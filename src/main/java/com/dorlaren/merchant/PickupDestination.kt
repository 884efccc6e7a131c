package com.dorlaren.merchant

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.core.position.AndroidPositionProvider
import com.dorlaren.merchant.ui.mystore.PickupScreen
import com.dorlaren.merchant.ui.mystore.PickupViewModel

/**
 * One position provider, built from the application and held by the view model, is handed to both
 * the view model and the screen, so they share it across configuration changes.
 */
@Suppress("FunctionName")
internal fun PickupDestination(
    app: MerchantApplication,
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    val vm = viewModel {
        // viewModel { } scopes this instance to the current ViewModelStoreOwner, so it outlives
        // configuration changes, unlike the remember-held view models elsewhere.
        PickupViewModel(app.repository, AndroidPositionProvider(app))
    }
    PickupScreen(viewModel = vm, onBack = { navController.popBackStack() }, positionProvider = vm.positionProvider)
}
