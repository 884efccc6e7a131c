package com.dorlaren.merchant.ui.orders

import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.remote.acceptedByName
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes

/**
 * Both outcomes clear isSaving, so the saving state ends whatever the failure was.
 */
internal fun OrderDetailUiState.withActionFailure(error: Throwable): OrderDetailUiState {
    val details = ApiErrorMessage.details(error)
    // The name is read only for the order_already_accepted code. Any other code, or an error with
    // no details, takes the generic path.
    val acceptedByName = details?.takeIf { it.code == "order_already_accepted" }?.acceptedByName()
    val message = details?.message
    // An order taken by someone else shows who accepted it instead of the generic error.
    return if (acceptedByName != null) {
        copy(
            isSaving = false,
            generalErrorMessage = null,
            generalErrorRes = R.string.merchant_order_accepted_by,
            acceptedByName = acceptedByName,
        )
    } else {
        // Only one of the server message or the fallback resource is set, so the two never
        // compete.
        copy(
            isSaving = false,
            generalErrorMessage = message,
            generalErrorRes = if (message == null) error.apiErrorFallbackRes() else null,
            acceptedByName = null,
        )
    }
}
