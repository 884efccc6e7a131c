package com.dorlaren.merchant.ui.staff

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.merchant.R

internal class StaffScreenCancelStopButton(
    private val onCancelStop: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = onCancelStop,
            modifier = Modifier.heightIn(min = DorlarenSize.touch),
        ) {
            Text(stringResource(R.string.merchant_staff_stop_cancel))
        }
    }
}
