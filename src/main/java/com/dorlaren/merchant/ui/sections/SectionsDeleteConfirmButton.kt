/*
 * Renders the confirm-delete action as a text button at least DorlarenSize.touch tall, enabled
 * only while uiState.isDeleting is false.
 */
package com.dorlaren.merchant.ui.sections

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.merchant.R

@Composable
internal fun SectionsDeleteConfirmButton(uiState: SectionsUiState, onConfirmDelete: () -> Unit) {
    // Disabling while deleting keeps repeated taps from calling onConfirmDelete again mid-delete.
    TextButton(
        onClick = onConfirmDelete,
        modifier = Modifier.heightIn(min = DorlarenSize.touch),
        enabled = !uiState.isDeleting,
    ) { Text(stringResource(R.string.merchant_sections_delete_action)) }
}
