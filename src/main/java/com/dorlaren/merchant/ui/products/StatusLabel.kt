/*
 * Shows a small status text, looked up from a string resource id and drawn in the caller's
 * foreground color with light padding.
 */
package com.dorlaren.merchant.ui.products

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
internal fun StatusLabel(statusRes: Int, fg: Color) {
    // Only the text color is set here and no background, and statusRes must be a valid string
    // resource id for stringResource to resolve it.
    Text(
        text = stringResource(statusRes),
        style = MaterialTheme.typography.labelSmall,
        color = fg,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
    )
}
