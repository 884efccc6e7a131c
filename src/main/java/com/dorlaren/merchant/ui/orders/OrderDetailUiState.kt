/*
 * Holds the order detail screen's state as one immutable data class; all fields have defaults, so
 * a bare instance has no order, no loading and no picker or confirm shown.
 */
package com.dorlaren.merchant.ui.orders

import com.dorlaren.merchant.data.model.AvailableCancellationReason
import com.dorlaren.merchant.data.model.OrderResponse

/**
 * Load errors and action errors stay separate, each as a String or an Int.
 */
data class OrderDetailUiState(
    val order: OrderResponse? = null,
    val isLoading: Boolean = false,
    val isActionInProgress: Boolean = false,
    val error: String? = null,
    val errorRes: Int? = null,
    val actionError: String? = null,
    val actionErrorRes: Int? = null,
    val actionErrorDetail: String? = null,
    val successMessageRes: Int? = null,
    val showReasonPicker: Boolean = false,
    val cancelAction: String? = null,
    val selectedReasonCode: String? = null,
    val reasonNote: String = "",
    val availableReasons: List<AvailableCancellationReason> = emptyList(),
    val showDidNotCollectConfirm: Boolean = false,
    val storeCurrencyFallback: String? = null
)
