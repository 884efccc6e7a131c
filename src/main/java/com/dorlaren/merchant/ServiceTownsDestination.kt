/*
 * Builds the service-towns content from a repository-backed view model, with back navigation
 * popping the back stack.
 */
package com.dorlaren.merchant

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.merchant.ui.mystore.ServiceTownsScreen
import com.dorlaren.merchant.ui.mystore.ServiceTownsViewModel

/**
 * No route argument is read. The keyless remember keeps one view model for as long as this content
 * stays composed.
 */
@Suppress("FunctionName")
internal fun ServiceTownsDestination(
    navController: NavHostController,
    app: MerchantApplication,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    val vm = remember { ServiceTownsViewModel(app.repository) }
    ServiceTownsScreen(
        viewModel = vm,
        onBack = { navController.popBackStack() },
    )
}
