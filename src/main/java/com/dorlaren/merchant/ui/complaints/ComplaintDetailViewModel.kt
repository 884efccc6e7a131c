/*
 * Backs the screen for one complaint. On creation it fetches the complaint and the region timezone
 * in parallel, then looks up the linked order to fill in its display number. All state lives in
 * one StateFlow of ComplaintDetailUiState, which every action updates by copying. A sent message
 * is appended locally and then the complaint is refetched in the background. Withdrawal goes
 * through promptWithdraw and then confirmWithdraw, and its errors use separate actionError fields
 * that clearActionError resets.
 */
package com.dorlaren.merchant.ui.complaints

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.OrderNumberLogic
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ComplaintDetailViewModel(
    private val complaintId: String,
    private val repository: MerchantRepository,
    sessionManager: SessionManager,
) : ViewModel() {

    /**
     * The preferred language is read once at construction and falls back to "ar" when the session
     * has none.
     */
    private val _uiState = MutableStateFlow(
        ComplaintDetailUiState(preferredLanguage = sessionManager.getPreferredLanguage() ?: "ar")
    )
    val uiState: StateFlow<ComplaintDetailUiState> = _uiState.asStateFlow()

    init {
        loadComplaint()
    }

    fun loadComplaint() {
        viewModelScope.launch {
            // Clears earlier failure fields so that calling loadComplaint again as a retry starts
            // from a clean loading state.
            _uiState.update {
                it.copy(
                    isLoading = true,
                    loadFailed = false,
                    errorRes = null,
                    errorMessage = null,
                )
            }
            // coroutineScope returns only after both async children finish, and if either throws
            // instead of returning a failed Result, the other is cancelled.
            coroutineScope {
                // Complaint and region timezone are fetched in parallel.
                val complaintDeferred = async { repository.getComplaint(complaintId) }
                val timezoneDeferred = async { repository.getRegionTimezone() }
                val complaintResult = complaintDeferred.await()
                // A failed timezone lookup is ignored: getOrNull yields null, and the success
                // branch below then keeps the timezone already in state.
                val timezone = timezoneDeferred.await().getOrNull()
                complaintResult
                    .onSuccess { complaint ->
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                complaint = complaint,
                                timezone = timezone ?: it.timezone,
                            )
                        }
                        // This runs after isLoading is already false, so the complaint shows
                        // before the order number arrives. A failed order lookup leaves
                        // orderDisplayNumber unchanged.
                        loadOrderDisplayNumber(complaint.order_id)
                    }
                    .onFailure { error ->
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                loadFailed = true,
                                errorRes = apiErrorFallbackRes(error),
                                errorMessage = ApiErrorMessage.from(error),
                            )
                        }
                    }
            }
        }
    }

    fun updateMessageText(text: String) {
        // Editing clears sendMessageFailed, so an earlier send error is not shown while the user
        // types.
        _uiState.update { it.copy(messageText = text, sendMessageFailed = false) }
    }

    fun sendMessage() {
        // The text is trimmed before sending. For example, "  hi " is sent as "hi", and
        // whitespace-only text is rejected by the check below.
        val text = _uiState.value.messageText.trim()
        // Also ignores the call while a send is already in flight.
        if (text.isBlank() || _uiState.value.isSendingMessage) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSendingMessage = true, sendMessageFailed = false) }
            repository.addComplaintMessage(complaintId, text)
                .onSuccess { newMessage ->
                    _uiState.update { state ->
                        val complaint = state.complaint ?: return@update state
                        state.copy(
                            isSendingMessage = false,
                            complaint = complaint.copy(messages = complaint.messages + newMessage),
                            messageText = "",
                        )
                    }
                    // The refetch replaces the locally appended message list with the server's
                    // copy whenever it succeeds.
                    refreshComplaintQuietly()
                }
                .onFailure {
                    _uiState.update {
                        it.copy(isSendingMessage = false, sendMessageFailed = true)
                    }
                }
        }
    }

    fun promptWithdraw() {
        _uiState.update { it.copy(showWithdrawConfirm = true) }
    }

    fun dismissWithdrawConfirm() {
        _uiState.update { it.copy(showWithdrawConfirm = false) }
    }

    fun confirmWithdraw() {
        // Repeat confirms are ignored while a withdrawal is running.
        if (_uiState.value.isWithdrawing) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    showWithdrawConfirm = false,
                    isWithdrawing = true,
                    actionErrorRes = null,
                    actionErrorMessage = null,
                )
            }
            repository.withdrawComplaint(complaintId)
                .onSuccess {
                    // The complaint is not edited locally here; its new state comes only from the
                    // refetch that follows.
                    _uiState.update { it.copy(isWithdrawing = false) }
                    refreshComplaintQuietly()
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isWithdrawing = false,
                            actionErrorRes = apiErrorFallbackRes(error),
                            actionErrorMessage = ApiErrorMessage.from(error),
                        )
                    }
                }
        }
    }

    fun clearActionError() {
        _uiState.update { it.copy(actionErrorRes = null, actionErrorMessage = null) }
    }

    /**
     * Failures are dropped silently: no loading flag or error field changes, and the complaint
     * already shown stays in place.
     */
    private fun refreshComplaintQuietly() {
        viewModelScope.launch {
            repository.getComplaint(complaintId).onSuccess { complaint ->
                _uiState.update { it.copy(complaint = complaint) }
            }
        }
    }

    /**
     * Suspends the calling coroutine. The shown number is whatever OrderNumberLogic.display
     * returns for the order's store_order_number and display_number.
     */
    private suspend fun loadOrderDisplayNumber(orderId: String) {
        repository.getOrder(orderId).getOrNull()?.let { order ->
            _uiState.update {
                it.copy(
                    orderDisplayNumber = OrderNumberLogic.display(
                        storeOrderNumber = order.store_order_number,
                        displayNumber = order.display_number,
                    ),
                )
            }
        }
    }
}
