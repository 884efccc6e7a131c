/*
 * Holds the state of one order's detail screen and drives its loading and status changes through
 * the repository. On creation it marks the order opened, loads it, and fetches store details
 * alongside if the session has no store currency. Every result is merged into one
 * OrderDetailUiState flow with update. Reject and cancel take two steps: executeAction opens the
 * reason picker, the reason callbacks edit the choice, and confirmCancelOrReject sends it. Both
 * transition paths share handleActionFailure, and isActionInProgress stops a second transition
 * from starting while one is running.
 */
package com.dorlaren.merchant.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.CancellationReasonHelper
import com.dorlaren.merchant.data.model.OrderConflictLogic
import com.dorlaren.merchant.data.model.OrderResponse
import com.dorlaren.merchant.data.remote.ORDER_ALREADY_ACCEPTED_CODE
import com.dorlaren.merchant.data.remote.acceptedByName
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OrderDetailViewModel(
    private val orderId: String,
    private val repository: MerchantRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {

    /**
     * The currency fallback starts as whatever the session holds, which may be null until store
     * details arrive.
     */
    private val _uiState = MutableStateFlow(
        OrderDetailUiState(storeCurrencyFallback = sessionManager.storeCurrency),
    )
    val uiState: StateFlow<OrderDetailUiState> = _uiState.asStateFlow()

    init {
        // Loading starts as soon as the view model is built, so the screen never has to ask for
        // the first load.
        loadOrder()
    }

    fun loadOrder() {
        viewModelScope.launch {
            // A retry clears both the text error and the resource error, so a stale message does
            // not show over a fresh load.
            _uiState.update { it.copy(isLoading = true, error = null, errorRes = null) }

            // Store details are fetched in parallel so the order load is not blocked on the store call.
            if (sessionManager.storeCurrency == null) {
                // This child coroutine runs alongside the order fetch below. On success it reads
                // the currency back from the session rather than from the returned details.
                launch {
                    repository.getStoreDetails().onSuccess {
                        _uiState.update { it.copy(storeCurrencyFallback = sessionManager.storeCurrency) }
                    }
                }
            }

            // Mark the order as opened; a failure here must not block the order load.
            try {
                // This call runs before getOrder, so the fetched order can already reflect being
                // opened.
                repository.openOrder(orderId)
            } catch (_: Exception) { /* ignored */ }

            repository.getOrder(orderId)
                .onSuccess { order ->
                    _uiState.update {
                        // withOrder also resets the reason list and picks the first reason, so
                        // each reload replaces any reason chosen earlier.
                        it.withOrder(order).copy(isLoading = false)
                    }
                }
                .onFailure { throwable ->
                    val message = ApiErrorMessage.from(throwable)
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = message,
                            errorRes = if (message == null) apiErrorFallbackRes(throwable) else null,
                        )
                    }
                }
        }
    }

    fun executeAction(action: String) {
        // Taps are ignored while a transition is running, which prevents duplicate requests.
        if (_uiState.value.isActionInProgress) return

        // Reject and cancel need a reason, so they only open the picker here. The request itself
        // is sent later by confirmCancelOrReject.
        if (action == "reject" || action == "cancel") {
            _uiState.update {
                it.copy(
                    showReasonPicker = true,
                    cancelAction = action,
                    showDidNotCollectConfirm = CancellationReasonHelper.requiresCustomerDidNotCollectDisclosure(
                        it.selectedReasonCode,
                    ),
                )
            }
            return
        }

        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isActionInProgress = true,
                    actionError = null,
                    actionErrorRes = null,
                    actionErrorDetail = null,
                    successMessageRes = null,
                )
            }

            // Any other action string goes straight to the repository without a reason code or
            // note.
            repository.executeTransition(orderId, action)
                .onSuccess { order ->
                    _uiState.update {
                        // Success also clears the progress flag and sets a message resource that
                        // the screen removes with clearActionSuccess.
                        it.withOrder(order).copy(
                            isActionInProgress = false,
                            successMessageRes = R.string.merchant_order_transition_success,
                        )
                    }
                }
                .onFailure { throwable ->
                    handleActionFailure(throwable)
                }
        }
    }

    private fun handleActionFailure(throwable: Throwable) {
        _uiState.update {
            it.withActionFailure(throwable)
        }
        // On a state conflict the shown order is probably out of date, so it is fetched again. If
        // that refetch fails, the error already recorded is left in place.
        if (OrderConflictLogic.isStateConflict(ApiErrorMessage.httpStatusCode(throwable))) {
            viewModelScope.launch {
                repository.getOrder(orderId).onSuccess { order ->
                    _uiState.update {
                        it.withOrder(order)
                    }
                }
            }
        }
    }

    fun clearActionError() {
        _uiState.update { it.copy(actionError = null, actionErrorRes = null, actionErrorDetail = null) }
    }

    fun clearActionSuccess() {
        _uiState.update { it.copy(successMessageRes = null) }
    }

    /**
     * Choosing a reason updates the disclosure flag at the same time, so the two cannot disagree.
     */
    fun onReasonSelected(code: String) {
        val customerDidNotCollect = CancellationReasonHelper.requiresCustomerDidNotCollectDisclosure(code)
        _uiState.update {
            it.copy(selectedReasonCode = code, showDidNotCollectConfirm = customerDidNotCollect)
        }
    }

    fun onReasonNoteChanged(note: String) {
        _uiState.update { it.copy(reasonNote = note) }
    }

    /**
     * Closing the picker drops the action and the note but keeps selectedReasonCode and the
     * disclosure flag for next time.
     */
    fun dismissCancelDialog() {
        _uiState.update {
            it.copy(
                showReasonPicker = false,
                cancelAction = null,
                reasonNote = "",
            )
        }
    }

    fun confirmCancelOrReject() {
        if (_uiState.value.isActionInProgress) return
        val action = _uiState.value.cancelAction ?: return
        val reasonCode = _uiState.value.selectedReasonCode
        // A note of only spaces, such as "  ", becomes null, so no empty reason is sent.
        val reason = _uiState.value.reasonNote.takeIf { it.isNotBlank() }

        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isActionInProgress = true,
                    successMessageRes = null,
                    showReasonPicker = false,
                )
            }

            repository.executeTransition(orderId, action, reasonCode, reason)
                .onSuccess { order ->
                    _uiState.update {
                        // The order is set directly rather than through withOrder, so
                        // availableReasons and selectedReasonCode keep their earlier values.
                        it.copy(
                            order = order,
                            isActionInProgress = false,
                            successMessageRes = R.string.merchant_order_transition_success,
                            cancelAction = null,
                        )
                    }
                }
                .onFailure { throwable ->
                    handleActionFailure(throwable)
                }
        }
    }
}

/** [order] with the cancellation reasons its status offers, the first one picked. */
private fun OrderDetailUiState.withOrder(order: OrderResponse): OrderDetailUiState {
    // A missing list counts as empty. For example, reasons [A, B] select A, and an empty list
    // selects null.
    val reasons = order.available_cancellation_reasons.orEmpty()
    return copy(order = order, availableReasons = reasons, selectedReasonCode = reasons.firstOrNull()?.code)
}

/**
 * Both outcomes clear isActionInProgress, so the saving state ends whatever the failure was.
 */
internal fun OrderDetailUiState.withActionFailure(error: Throwable): OrderDetailUiState {
    val details = ApiErrorMessage.details(error)
    // The accepter's name is read only when the error code says the order was already accepted.
    // Any other code leaves it null.
    val acceptedByName = details?.takeIf { it.code == ORDER_ALREADY_ACCEPTED_CODE }?.acceptedByName()
    val message = details?.message
    // An order taken by someone else shows who accepted it instead of the generic error.
    return if (acceptedByName != null) {
        copy(
            isActionInProgress = false,
            actionError = null,
            actionErrorRes = R.string.merchant_order_accepted_by,
            actionErrorDetail = acceptedByName,
        )
    } else {
        // For other failures the API message is shown if there is one; otherwise a fallback
        // resource is chosen from the error.
        copy(
            isActionInProgress = false,
            actionError = message,
            actionErrorRes = if (message == null) apiErrorFallbackRes(error) else null,
            actionErrorDetail = null,
        )
    }
}
