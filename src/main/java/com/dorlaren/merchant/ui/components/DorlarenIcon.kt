/*
 * Holds the design system's icon vectors, plus a thin wrapper that draws one vector through
 * Material3's Icon.
 */
package com.dorlaren.merchant.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/** Icons of the design system, named by what they do. */
object DorlarenIcons {
    /**
     * Maps the edit action to Material's outlined edit glyph.
     */
    val Edit: ImageVector = Icons.Outlined.Edit
}

/**
 * Passes every argument straight to Icon; a null contentDescription leaves the icon unannounced by
 * accessibility services.
 */
@Composable
fun DorlarenIcon(
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
) {
    Icon(imageVector = icon, contentDescription = contentDescription, modifier = modifier)
}
