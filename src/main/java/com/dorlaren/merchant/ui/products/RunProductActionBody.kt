package com.dorlaren.merchant.ui.products

import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.ProductListItem
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import kotlinx.coroutines.flow.update

/**
 * Both outcomes clear isSaving, so the screen never stays busy after an action. onSuccessState
 * runs first, so the saved message and returned status override anything it sets.
 */
private suspend fun ProductEditViewModel.runProductActionBody(
    action: suspend (String) -> Result<ProductListItem>,
    productId: String,
    onSuccessState: (ProductEditUiState) -> ProductEditUiState,
) {
    action(productId).fold(
        onSuccess = { item ->
            _uiState.update { state ->
                onSuccessState(state).copy(
                    isSaving = false,
                    messageRes = R.string.merchant_product_saved,
                    status = item.status,
                )
            }
        },
        onFailure = { throwable ->
            _uiState.update { state ->
                state.copy(isSaving = false, errorRes = apiErrorFallbackRes(throwable))
            }
        },
    )
}
