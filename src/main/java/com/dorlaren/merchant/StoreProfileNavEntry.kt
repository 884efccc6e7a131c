/*
 * Hooks the store-profile screen into navigation. It supplies a view model built from the
 * repository and a back callback that removes this entry.
 */
package com.dorlaren.merchant

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorlaren.merchant.ui.mystore.StoreProfileScreen
import com.dorlaren.merchant.ui.mystore.StoreProfileViewModel

class StoreProfileNavEntry(
    private val navController: NavHostController,
    private val app: MerchantApplication
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Created once on first composition and kept across recompositions of this entry.
        val storeProfileModel = remember { StoreProfileViewModel(app.repository) }
        StoreProfileScreen(
            storeProfileModel,
            remember(navController) {
                {
                    // Pops this entry, so the screen below it on the stack is shown again.
                    navController.popBackStack()
                }
            }
        )
    }
}
