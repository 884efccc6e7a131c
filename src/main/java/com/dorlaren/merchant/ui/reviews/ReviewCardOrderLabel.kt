package com.dorlaren.merchant.ui.reviews

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.R

// Order number label of a review card; the number is bidi-isolated inside the localized text.
@Composable
internal fun RowScope.ReviewCardOrderLabel(orderDisplayNumber: String) {
    // Isolating the number keeps its characters in order when the surrounding localized text
    // is right-to-left.
    Text(stringResource(R.string.merchant_reviews_order_number, bidiIsolate(orderDisplayNumber)))
}
