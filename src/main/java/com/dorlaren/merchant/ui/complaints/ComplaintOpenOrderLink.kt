package com.dorlaren.merchant.ui.complaints

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.R

// Link shown in the complaint header card that opens the complaint's order.
@Composable
internal fun RowScope.ComplaintOpenOrderLink(orderDisplayNumber: String) {
    // The order number is bidi-isolated so its characters keep their order inside right-to-left
    // translations.
    Text(
        stringResource(
            R.string.merchant_complaint_open_order_link,
            bidiIsolate(orderDisplayNumber),
        ),
    )
}
