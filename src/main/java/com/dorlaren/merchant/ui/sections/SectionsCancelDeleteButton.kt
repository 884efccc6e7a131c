package com.dorlaren.merchant.ui.sections

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.dorlaren.core.theme.DorlarenSize

internal class SectionsCancelDeleteButton(private val onCancelDelete: () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Unlike the confirm button, cancel stays enabled during deletion. Its height never drops
        // below DorlarenSize.touch.
        TextButton(
            onClick = onCancelDelete,
            modifier = Modifier.heightIn(min = DorlarenSize.touch),
            content = `ComposableSingletons$SectionsScreenKt`.lambda_6,
        )
    }
}
