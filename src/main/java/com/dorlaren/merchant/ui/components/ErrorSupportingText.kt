package com.dorlaren.merchant.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** A text field's supportingText for an error message, in the theme's error colour. */
@Composable
fun ErrorSupportingText(message: String) {
    Text(text = message, color = MaterialTheme.colorScheme.error)
}
