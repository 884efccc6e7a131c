/*
 * Builds the product editing content, keyed on the route's productId. Closing and saving both
 * return to the previous screen.
 */
package com.dorlaren.merchant

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.merchant.ui.products.ProductEditScreen
import com.dorlaren.merchant.ui.products.ProductEditViewModel

/**
 * Unlike the sibling destinations, productId has no empty-string fallback, so a missing argument
 * reaches the view model as null. onBack and onSaved both pop one entry.
 */
@Suppress("FunctionName")
internal fun ProductEditDestination(
    navController: NavHostController,
    app: MerchantApplication,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    val productId = backStackEntry.arguments?.getString("productId")
    val vm = remember(productId) { ProductEditViewModel(productId, app.repository) }
    ProductEditScreen(
        viewModel = vm,
        onBack = { navController.popBackStack() },
        onSaved = { navController.popBackStack() },
    )
}
