package com.dorlaren.merchant

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.core.position.AndroidPositionProvider
import com.dorlaren.merchant.ui.mystore.PickupScreen
import com.dorlaren.merchant.ui.mystore.PickupViewModel

/**
 * One remembered position provider, built from the current Context, is handed to both the view
 * model and the screen.
 */
@Suppress("FunctionName")
internal fun PickupDestination(
    app: MerchantApplication,
    navController: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    val ctx = LocalContext.current
    val positionProvider = remember { AndroidPositionProvider(ctx) }
    val vm = viewModel {
        // viewModel { } scopes this instance to the current ViewModelStoreOwner, so it outlives
        // configuration changes, unlike the remember-held view models elsewhere.
        PickupViewModel(app.repository, positionProvider)
    }
    PickupScreen(viewModel = vm, onBack = { navController.popBackStack() }, positionProvider = positionProvider)
}
