package com.dorlaren.merchant.ui.orders

import com.dorlaren.merchant.data.model.AvailableCancellationReason
import com.dorlaren.merchant.data.model.OrderResponse

/**
 * Immutable screen state, so changes go through copy(). All defaults give an idle screen with no
 * order loaded, no errors and the cancel dialog closed.
 */
data class OrderDetailUiState(
    val order: OrderResponse? = null,
    val isLoading: Boolean = false,
    val isActionInProgress: Boolean = false,
    val errorMessage: String? = null,
    val errorRes: Int? = null,
    val actionErrorMessage: String? = null,
    val actionErrorRes: Int? = null,
    val actionErrorArg: String? = null,
    val actionSuccessRes: Int? = null,
    val showCancelDialog: Boolean = false,
    val cancelAction: String? = null,
    val selectedReasonCode: String? = null,
    val reasonNote: String = "",
    val availableReasons: List<AvailableCancellationReason> = emptyList(),
    val showCustomerDidNotCollectDisclosure: Boolean = false,
    val currency: String? = null
)
