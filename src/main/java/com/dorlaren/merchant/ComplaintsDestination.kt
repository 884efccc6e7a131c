/*
 * Shows the complaint list and sends a selection to the detail destination. Picking a complaint
 * pushes ComplaintDetail with that id, and back pops the stack. The view model is remembered
 * without keys, so it lasts only while this destination stays composed.
 */
package com.dorlaren.merchant

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.dorlaren.merchant.ui.complaints.ComplaintsScreen
import com.dorlaren.merchant.ui.complaints.ComplaintsViewModel
import com.dorlaren.merchant.ui.navigation.Screen

internal class ComplaintsDestination(private val navController: NavHostController, private val app: MerchantApplication) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val viewModel = remember { ComplaintsViewModel(app.repository, app.sessionManager) }
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        // Keying on navController hands the same lambda to ComplaintsScreen on every
        // recomposition.
        val onOpenComplaint = remember(navController) { { complaintId: String ->
            navController.navigate(Screen.ComplaintDetail.createRoute(complaintId))
            Unit
        } }
        ComplaintsScreen(viewModel = viewModel, onBack = onBack, onOpenComplaint = onOpenComplaint)
    }
}
