package com.dorlaren.merchant.ui.sections

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.dorlaren.core.theme.DorlarenSize

internal class SectionsDeleteConfirmButton(private val uiState: SectionsUiState, private val onConfirmDelete: () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Disabled while isDeleting, so taps during a running delete do not call onConfirmDelete
        // again.
        TextButton(
            onClick = onConfirmDelete,
            modifier = Modifier.heightIn(min = DorlarenSize.touch),
            enabled = !uiState.isDeleting,
            content = `ComposableSingletons$SectionsScreenKt`.lambda_5,
        )
    }
}
