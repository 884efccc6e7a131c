package com.dorlaren.core.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics

/**
 * A full-width text field modifier that, when [error] is set, gives screen readers that message as
 * the field's error.
 */
fun fieldErrorModifier(error: String?): Modifier =
    if (error == null) {
        Modifier.fillMaxWidth()
    } else {
        Modifier.fillMaxWidth().semantics { error(error) }
    }
