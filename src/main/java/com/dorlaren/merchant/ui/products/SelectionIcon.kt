/*
 * Draws a checked box when isSelected is true and an empty outlined box otherwise, always tinted
 * with the theme's primary color.
 */
package com.dorlaren.merchant.ui.products

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckBox
import androidx.compose.material.icons.outlined.CheckBoxOutlineBlank
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
internal fun SelectionIcon(isSelected: Boolean) {
    // A null contentDescription makes accessibility services skip the icon, so this icon does not
    // announce the selection state.
    Icon(
        imageVector = if (isSelected) Icons.Outlined.CheckBox else Icons.Outlined.CheckBoxOutlineBlank,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.primary,
    )
}
