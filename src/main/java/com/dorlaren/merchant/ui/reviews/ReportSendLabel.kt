package com.dorlaren.merchant.ui.reviews

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.merchant.R

// Content of the report panel's send button: a small progress indicator while the report
// is pending, the send label otherwise.
@Composable
internal fun RowScope.ReportSendLabel(isPending: Boolean) {
    // Exactly one of the two is shown, never both, so the button's content changes while a
    // report is pending.
    if (isPending) {
        // Size and stroke come from DorlarenSize tokens; onPrimary is the color used for content
        // on the primary color.
        CircularProgressIndicator(
            modifier = Modifier.size(DorlarenSize.iconSmall),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = DorlarenSize.border,
        )
    } else {
        Text(stringResource(R.string.merchant_reviews_report_send))
    }
}
