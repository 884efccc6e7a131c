/*
 * Supplies the inner content of the save button and picks between a progress spinner and the label
 * from uiState's isSaving flag each time it recomposes. It only reads state and never starts a
 * save itself.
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

/**
 * Because invoke is a RowScope extension, callers can only use it inside a Row-based scope, such
 * as a Button content lambda.
 */
internal class StoreProfileSaveButtonContent(
    private val uiState: State<StoreProfileUiState>,
) {
    // Content of the save button: a spinner while saving, otherwise the label
    @Composable
    operator fun RowScope.invoke() {
        if (uiState.value.isSaving) {
            // The spinner is 20 dp with a 2 dp stroke and uses onPrimary, the color for content
            // drawn over primary surfaces.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp,
            )
        } else {
            Text(stringResource(R.string.merchant_store_profile_save_button))
        }
    }
}
