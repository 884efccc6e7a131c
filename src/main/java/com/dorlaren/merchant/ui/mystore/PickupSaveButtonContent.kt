/*
 * Supplies the row content for the save button: a small progress spinner while uiState reports
 * isSaving, and otherwise the save label.
 */
package com.dorlaren.merchant.ui.mystore

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorlaren.merchant.R

internal class PickupSaveButtonContent(
    private val uiState: State<PickupUiState>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Read during composition, so a change to isSaving recomposes this content and swaps
        // spinner and label.
        if (uiState.value.isSaving) {
            // Drawn in onPrimary, the colour meant for content on a primary background.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp,
            )
        } else {
            Text(stringResource(R.string.merchant_pickup_save_button))
        }
    }
}
