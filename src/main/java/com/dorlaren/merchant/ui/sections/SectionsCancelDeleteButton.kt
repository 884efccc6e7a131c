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
internal fun SectionsCancelDeleteButton(onCancelDelete: () -> Unit) {
    // Unlike the confirm button, cancel stays enabled during deletion. Its height never drops
    // below DorlarenSize.touch.
    TextButton(
        onClick = onCancelDelete,
        modifier = Modifier.heightIn(min = DorlarenSize.touch),
    ) { Text(stringResource(R.string.merchant_action_cancel)) }
}
