/*
 * Holds the complaints screen state and fills it from the repository. On creation it loads the
 * first page of complaints and the region timezone, then looks up display numbers for the orders
 * those complaints reference. loadMore appends later pages by cursor, and each successful page
 * starts another lookup for orders not yet known. Every result is merged into one state object
 * exposed as a read-only StateFlow. Errors stay in that state as a fallback resource plus a
 * message until clearError or the next load clears them.
 */
package com.dorlaren.merchant.ui.complaints

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.ComplaintResponse
import com.dorlaren.merchant.data.model.OrderNumberLogic
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ComplaintsViewModel(
    private val repository: MerchantRepository,
    sessionManager: SessionManager
) : ViewModel() {

    /**
     * The starting language comes from the session, or "ar" when none is stored.
     */
    private val _uiState = MutableStateFlow(
        ComplaintsUiState(preferredLanguage = sessionManager.getPreferredLanguage() ?: "ar")
    )
    val uiState: StateFlow<ComplaintsUiState> = _uiState.asStateFlow()

    init {
        loadComplaints()
    }

    fun loadComplaints() {
        viewModelScope.launch {
            // Resetting the failure and error fields first means a retry clears the previous error
            // screen.
            _uiState.update { it.copy(isLoading = true, loadFailed = false, errorRes = null, errorMessage = null) }

            coroutineScope {
                // The complaints and timezone requests run concurrently, and coroutineScope waits
                // for both before the state is updated.
                val complaintsDeferred = async {
                    repository.getComplaints(cursor = null)
                }
                val timezoneDeferred = async {
                    repository.getRegionTimezone()
                }

                val complaintsResult = complaintsDeferred.await()
                val timezoneResult = timezoneDeferred.await()
                // A failed timezone request is ignored, and the timezone already in state is kept.
                val timezone = timezoneResult.getOrNull()

                complaintsResult.fold(
                    onSuccess = { response ->
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                complaints = response.items,
                                nextCursor = response.page.next_cursor,
                                hasMore = response.page.has_more,
                                timezone = timezone ?: it.timezone
                            )
                        }
                        loadOrderDisplayNumbers(response.items)
                    },
                    onFailure = { error ->
                        _uiState.update {
                            // The complaints list is left as it was, and only the failure flags
                            // and messages change.
                            it.copy(
                                isLoading = false,
                                loadFailed = true,
                                errorRes = apiErrorFallbackRes(error),
                                errorMessage = ApiErrorMessage.from(error)
                            )
                        }
                    }
                )
            }
        }
    }

    fun loadMore() {
        val currentState = _uiState.value
        val cursor = currentState.nextCursor
        // Does nothing when there is no cursor, the server reported no further pages, or a page
        // load is already in progress.
        if (cursor == null || !currentState.hasMore || currentState.isLoadingMore) return

        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingMore = true, errorRes = null, errorMessage = null) }

            repository.getComplaints(cursor = cursor).fold(
                onSuccess = { response ->
                    _uiState.update {
                        it.copy(
                            isLoadingMore = false,
                            complaints = (it.complaints + response.items).distinctBy { complaint -> complaint.id },
                            nextCursor = response.page.next_cursor,
                            hasMore = response.page.has_more
                        )
                    }
                    loadOrderDisplayNumbers(response.items)
                },
                onFailure = { error ->
                    _uiState.update {
                        // A page failure sets no loadFailed, so the loaded list stays visible and
                        // only the message is shown.
                        it.copy(
                            isLoadingMore = false,
                            errorRes = apiErrorFallbackRes(error),
                            errorMessage = ApiErrorMessage.from(error)
                        )
                    }
                }
            )
        }
    }

    /**
     * Only the message fields are cleared, so loadFailed stays set until the next load.
     */
    fun clearError() {
        _uiState.update { it.copy(errorRes = null, errorMessage = null) }
    }

    // Fetches display numbers only for orders not already resolved; failed lookups are skipped.
    private suspend fun loadOrderDisplayNumbers(complaints: List<ComplaintResponse>) {
        // Duplicate order ids are collapsed, and ids already in the map are skipped, so no request
        // is sent when nothing is missing.
        val orderIds = complaints.map { it.order_id }.distinct()
        val current = _uiState.value.orderDisplayNumbers
        val missingOrderIds = orderIds.filterNot { it in current }
        if (missingOrderIds.isEmpty()) return

        val resolved = coroutineScope {
            missingOrderIds.map { orderId ->
                async {
                    // A failed order request gives null and is filtered out, so that order is
                    // looked up again the next time its id appears.
                    repository.getOrder(orderId).getOrNull()?.let { order ->
                        orderId to OrderNumberLogic.display(order.store_order_number, order.display_number)
                    }
                }
            }.awaitAll().filterNotNull().toMap()
        }

        if (resolved.isNotEmpty()) {
            // Merging into the latest state, not the earlier snapshot, keeps entries added by
            // other lookups that finished in the meantime.
            _uiState.update { it.copy(orderDisplayNumbers = it.orderDisplayNumbers + resolved) }
        }
    }
}
