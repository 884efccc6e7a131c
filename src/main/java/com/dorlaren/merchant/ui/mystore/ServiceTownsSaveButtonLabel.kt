/*
 * Fills the save button's row with a small progress spinner while a save runs, and with the save
 * text otherwise.
 */
package com.dorlaren.merchant.ui.mystore

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.dorlaren.merchant.R

@Composable
internal fun RowScope.ServiceTownsSaveButtonLabel(uiState: ServiceTownsUiState) {
    if (uiState.isSaving) {
        // Sized at 20dp with a 2dp stroke so it fits inside the button, and drawn in onPrimary so
        // it stands out against the button's default primary fill.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            strokeWidth = 2.dp,
            color = MaterialTheme.colorScheme.onPrimary,
        )
    } else {
        Text(stringResource(R.string.merchant_delivery_save_button))
    }
}
