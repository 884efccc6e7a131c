/*
 * Shows a back arrow that flips in right-to-left layouts, inside the app's icon button, and passes
 * taps to onBack.
 */
package com.dorlaren.merchant.ui.complaints

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.dorlaren.merchant.ui.components.DorlarenIconButton

// Back button on the complaint detail screen.
@Composable
internal fun ComplaintDetailBackButton(onBack: () -> Unit) {
    // The icon itself gives no spoken label.
    DorlarenIconButton(
        onClick = onBack,
        content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
    )
}
