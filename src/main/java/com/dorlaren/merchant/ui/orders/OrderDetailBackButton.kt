/*
 * Shows an auto-mirrored back arrow inside the shared icon button and calls onBackClick when it is
 * pressed.
 */
package com.dorlaren.merchant.ui.orders

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.dorlaren.merchant.ui.components.DorlarenIconButton

@Composable
internal fun OrderDetailBackButton(onBackClick: () -> Unit) {
    // The icon has a null content description, so it gives no spoken label of its own.
    DorlarenIconButton(onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
}
