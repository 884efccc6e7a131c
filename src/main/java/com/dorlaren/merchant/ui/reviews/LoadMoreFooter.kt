/*
 * Draws a full-width button that asks for the next page and shows a spinner while that page loads.
 * The isLoadingMore flag in ReviewsUiState controls both whether the button is enabled and what it
 * shows.
 */
package com.dorlaren.merchant.ui.reviews

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.merchant.R

/**
 * Footer of the review list that loads the next page.
 */
@Composable
internal fun LazyItemScope.LoadMoreFooter(
    uiState: ReviewsUiState,
    onLoadMore: () -> Unit,
) {
    // The button is disabled while isLoadingMore is true, so extra taps cannot call onLoadMore
    // again before the current page arrives.
    Button(
        onClick = onLoadMore,
        modifier =
            Modifier.fillMaxWidth()
                .heightIn(min = DorlarenSize.touch),
        enabled = !uiState.isLoadingMore) {
          if (uiState.isLoadingMore) {
            // onPrimary keeps the spinner visible against the button's primary-colored container.
            CircularProgressIndicator(
                modifier = Modifier.size(DorlarenSize.icon),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = DorlarenSize.border)
          } else {
            Text(text = stringResource(R.string.merchant_reviews_load_more))
          }
        }
}
