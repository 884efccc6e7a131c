/*
 * Draws the back arrow as a composable object called like a function, handing each icon-button
 * press to the onBack callback.
 */
package com.dorlaren.merchant.ui.mystore

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.dorlaren.merchant.ui.components.DorlarenIconButton

/**
 * Navigation icon of the store profile screen; calls [onBack] when pressed.
 */
internal class StoreProfileBackButtonContent(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        DorlarenIconButton(onBack) {
            // AutoMirrored flips the arrow in right-to-left layouts.
            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
    }

}
