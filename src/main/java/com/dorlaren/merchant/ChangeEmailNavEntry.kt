/*
 * Adapts the change-email screen to the navigation graph. It builds the screen's view model from
 * the application's repository and passes in a callback that returns to the previous back-stack
 * entry.
 */
package com.dorlaren.merchant

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorlaren.merchant.ui.account.ChangeEmailScreen
import com.dorlaren.merchant.ui.account.ChangeEmailViewModel

class ChangeEmailNavEntry(
    private val navController: NavHostController,
    private val app: MerchantApplication
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Without keys, remember builds this model once while the entry stays in composition and
        // reuses it on recompositions.
        val changeEmailModel = remember { ChangeEmailViewModel(app.repository) }
        ChangeEmailScreen(
            changeEmailModel,
            remember(navController) {
                {
                    // Drops this entry, so the user lands on whatever screen opened change-email.
                    navController.popBackStack()
                }
            }
        )
    }
}
