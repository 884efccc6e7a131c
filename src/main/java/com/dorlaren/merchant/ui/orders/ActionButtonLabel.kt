/*
 * Shows the inside of an action button: a small spinner while isLoading is true, otherwise the
 * text of the given string resource.
 */
package com.dorlaren.merchant.ui.orders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.ActionButtonLabel(isLoading: Boolean, labelRes: Int) {
    if (isLoading) {
        // The spinner is fixed at 20dp with a 2dp stroke and drawn in onPrimary rather than its
        // default colour.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp,
        )
    } else {
        Text(stringResource(labelRes))
    }
}
