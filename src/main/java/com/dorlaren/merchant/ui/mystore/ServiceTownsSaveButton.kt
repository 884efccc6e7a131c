package com.dorlaren.merchant.ui.mystore

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.ServiceTownsSaveButton(
    onSave: () -> Unit,
    uiState: ServiceTownsUiState,
) {
    // Disabled while saving, so repeat taps cannot start another save until isSaving clears, and
    // after a failed load, so a form without the saved settings cannot overwrite them.
    Button(
        onClick = onSave,
        modifier = Modifier.fillMaxWidth(),
        enabled = !uiState.isSaving && !uiState.loadFailed,
        content = { ServiceTownsSaveButtonLabel(uiState) },
    )
}
