/*
 * Back button for the reviews screen's top bar, built from a DorlarenIconButton with a back arrow
 * inside.
 */
package com.dorlaren.merchant.ui.reviews

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.dorlaren.merchant.ui.components.DorlarenIconButton

// Navigation icon of the reviews screen's top bar, calling onBack.
@Composable
internal fun ReviewsNavigationIcon(onBack: () -> Unit) {
    DorlarenIconButton(onBack) {
        // The AutoMirrored variant flips the arrow in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
}
