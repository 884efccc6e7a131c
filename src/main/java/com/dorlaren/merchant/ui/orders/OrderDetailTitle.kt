/*
 * Shows the order detail screen's bold title: the formatted order number once the state holds an
 * order, otherwise a generic detail title.
 */
package com.dorlaren.merchant.ui.orders

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.OrderNumberLogic

@Composable
internal fun OrderDetailTitle(uiState: OrderDetailUiState) {
    val order = uiState.order
    Text(
        text = if (order != null) {
            // OrderNumberLogic.display builds the number from the store order number and the
            // display number, and bidiIsolate wraps it before it goes into the format string.
            stringResource(
                R.string.merchant_order_card_number,
                bidiIsolate(OrderNumberLogic.display(order.store_order_number, order.display_number)),
            )
        } else {
            stringResource(R.string.merchant_order_detail_title)
        },
        fontWeight = FontWeight.Bold,
    )
}
