package com.dorlaren.merchant.ui.mystore

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.SaveButton(
    onSave: () -> Unit,
    uiState: ServiceTownsUiState,
) {
    // Disabled while saving, so repeat taps cannot start another save until isSaving clears.
    Button(
        onClick = onSave,
        modifier = Modifier.fillMaxWidth(),
        enabled = !uiState.isSaving,
        content = { SaveButtonLabel(uiState) },
    )
}
