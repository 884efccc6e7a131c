/*
 * Connects the login screen to navigation. When the screen reports success, it replaces the login
 * destination with the main destination, so login is not left on the back stack.
 */
package com.dorlaren.merchant

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dorlaren.merchant.ui.auth.LoginScreen
import com.dorlaren.merchant.ui.auth.LoginViewModel
import com.dorlaren.merchant.ui.navigation.Screen

class LoginNavEntry(
    private val navController: NavHostController,
    private val app: MerchantApplication
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Remembered without keys, so it lasts for as long as the login entry stays composed.
        val loginModel = remember { LoginViewModel(app.repository) }
        LoginScreen(
            loginModel,
            remember(navController) {
                {
                    // For a stack of [Login], this leaves [Main]: main is pushed and login is
                    // removed beneath it.
                    navController.navigate(Screen.Main.route) {
                        popUpTo(Screen.Login.route) {
                            // Inclusive removes the login entry itself too, so pressing back on
                            // main does not return to login.
                            inclusive = true
                        }
                    }
                }
            }
        )
    }
}
