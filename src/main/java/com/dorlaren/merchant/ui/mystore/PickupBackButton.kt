package com.dorlaren.merchant.ui.mystore

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.merchant.R
import com.dorlaren.merchant.ui.components.DorlarenIconButton

/**
 * The operator lets an instance be called as content(), like a composable function; each tap runs
 * onBack.
 */
internal class PickupBackButton(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        DorlarenIconButton(onClick = onBack) {
            // The content description gives screen readers a label for this icon-only button.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.common_back),
            )
        }
    }
}
