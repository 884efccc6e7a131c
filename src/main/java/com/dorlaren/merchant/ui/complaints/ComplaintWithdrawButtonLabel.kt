/*
 * Picks the withdraw button's content from the detail screen state: a small progress spinner while
 * a withdrawal is under way, otherwise the withdraw action text.
 */
package com.dorlaren.merchant.ui.complaints

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.merchant.R

// Withdraw button label that shows a spinner while the request is in flight.
@Composable
internal fun RowScope.ComplaintWithdrawButtonLabel(uiState: ComplaintDetailUiState) {
    // Only isWithdrawing is read; when it is true the text is replaced by the spinner, not shown
    // beside it.
    if (uiState.isWithdrawing) {
        CircularProgressIndicator(
            modifier = Modifier.size(DorlarenSize.iconSmall),
            strokeWidth = DorlarenSize.border,
        )
    } else {
        Text(stringResource(R.string.merchant_complaint_withdraw_action))
    }
}
