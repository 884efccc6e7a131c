/*
 * Wires the sections screen into navigation. Its view model is created from the application's
 * repository, and its back action pops this destination.
 */
package com.dorlaren.merchant

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorlaren.merchant.ui.sections.SectionsScreen
import com.dorlaren.merchant.ui.sections.SectionsViewModel

class SectionsNavEntry(
    private val navController: NavHostController,
    private val app: MerchantApplication
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reused across recompositions; it is rebuilt only if the entry leaves composition and
        // comes back.
        val sectionsModel = remember { SectionsViewModel(app.repository) }
        SectionsScreen(
            sectionsModel,
            remember(navController) {
                {
                    // Returns to the previous destination on the back stack.
                    navController.popBackStack()
                }
            }
        )
    }
}
