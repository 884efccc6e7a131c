/*
 * Draws an icon button with a back arrow that calls onBack when tapped; the auto-mirrored arrow
 * flips to point the other way in right-to-left layouts.
 */
package com.dorlaren.merchant.ui.mystore

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.dorlaren.merchant.ui.components.DorlarenIconButton

@Composable
internal fun BackButtonContent(onBack: () -> Unit) {
    // The icon's contentDescription is null, so it gives screen readers no label of its own.
    DorlarenIconButton(
        onClick = onBack,
        content = {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
            )
        },
    )
}
