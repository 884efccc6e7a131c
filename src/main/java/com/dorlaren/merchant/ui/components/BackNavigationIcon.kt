package com.dorlaren.merchant.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.merchant.R

/**
 * Navigation icon of a pushed screen's top bar. The AutoMirrored arrow flips in right-to-left layouts.
 */
@Composable
fun BackNavigationIcon(onBack: () -> Unit) {
    DorlarenIconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
    }
}
