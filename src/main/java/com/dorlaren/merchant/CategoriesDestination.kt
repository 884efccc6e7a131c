/*
 * Builds the navigation content for the categories screen. It creates a categories view model over
 * the application's repository and wires back navigation to pop the back stack.
 */
package com.dorlaren.merchant

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.merchant.ui.products.CategoriesScreen
import com.dorlaren.merchant.ui.products.CategoriesViewModel

/**
 * The back-stack entry is ignored, so no route argument is read. The view model is remembered
 * without keys, so it is built once when this content enters composition.
 */
@Suppress("FunctionName")
internal fun CategoriesDestination(
    navController: NavHostController,
    app: MerchantApplication,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    val vm = remember { CategoriesViewModel(app.repository) }
    CategoriesScreen(
        viewModel = vm,
        onBack = { navController.popBackStack() },
    )
}
