/*
 * Builds the orders screen state by merging the locally stored order list with the view model's
 * own flows of tab, refresh, error, summary and store fields. The repository order flow and the
 * mutable flows are combined in nested groups, then reduced into one OrdersUiState that splits
 * orders into incoming, active and filtered history. That state is shared while subscribed and
 * kept for 5 seconds after the last collector leaves. A refresh runs on construction and on
 * demand, and writes results back into the mutable flows, which recomputes the state.
 */
package com.dorlaren.merchant.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.merchant.data.local.OrderEntity
import com.dorlaren.merchant.data.local.OrderEntity.Companion.toOrderResponse
import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.ElapsedTime
import com.dorlaren.merchant.data.model.OrderHistoryFilters
import com.dorlaren.merchant.data.model.OrderHistoryLogic
import com.dorlaren.merchant.data.model.OrderStatusGroup
import com.dorlaren.merchant.data.model.OrderStatusGroups
import com.dorlaren.merchant.data.model.StoreOrderSummaryResponse
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository
import java.io.IOException
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class OrdersViewModel(
    private val repository: MerchantRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {

    private val _selectedTab = MutableStateFlow(OrdersTab.INCOMING)
    private val _isRefreshing = MutableStateFlow(false)
    private val _isOffline = MutableStateFlow(false)
    private val _errorMessage = MutableStateFlow<String?>(null)
    private val _errorRes = MutableStateFlow<Int?>(null)
    /**
     * Seeded from the cached summary so the screen can show figures before any network call
     * returns; a successful summary fetch in refreshOrders replaces it.
     */
    private val _orderSummary = MutableStateFlow(repository.getCachedStoreOrderSummary())
    /**
     * True only while the shown summary came from the cache; it becomes false once
     * getStoreOrderSummary succeeds, and stays true after a failed fetch.
     */
    private val _isSummaryFromCache = MutableStateFlow(repository.getCachedStoreOrderSummary() != null)
    private val _currency = MutableStateFlow(sessionManager.storeCurrency)
    private val _storeName = MutableStateFlow(sessionManager.storeName ?: "")
    /**
     * Falls back to "published" when the session holds no cached status.
     */
    private val _storeStatus = MutableStateFlow(sessionManager.cachedStoreStatus ?: "published")
    private val _isOpenNow = MutableStateFlow(sessionManager.cachedIsOpenNow)
    private val _historyFilters = MutableStateFlow(OrderHistoryFilters())

    /**
     * The state is grouped into holder classes because the typed combine overloads take at most
     * five flows, so sixteen inputs must be nested into smaller combines.
     */
    private data class PrimaryState(
        val orders: List<OrderEntity>,
        val tab: OrdersTab,
        val refreshing: Boolean,
        val historyFilters: OrderHistoryFilters,
    )

    private data class SecondaryState(
        val offline: Boolean,
        val errorMessage: String?,
        val errorRes: Int?,
        val summary: StoreOrderSummaryResponse?,
        val summaryFromCache: Boolean,
        val currency: String?,
    )

    private data class StoreState(
        val name: String,
        val status: String,
        val isOpenNow: Boolean,
    )

    val uiState: StateFlow<OrdersUiState> = combine(
        combine(
            repository.getOrdersFlow(),
            _selectedTab,
            _isRefreshing,
            _historyFilters,
        ) { orders, tab, refreshing, filters -> PrimaryState(orders, tab, refreshing, filters) },
        combine(
            combine(_isOffline, _errorMessage, _errorRes) { offline, error, errorRes -> Triple(offline, error, errorRes) },
            combine(_orderSummary, _isSummaryFromCache, _currency) { summary, fromCache, currency ->
                Triple(summary, fromCache, currency)
            },
        ) { (offline, error, errorRes), (summary, fromCache, currency) ->
            SecondaryState(offline, error, errorRes, summary, fromCache, currency)
        },
        combine(
            _storeName,
            _storeStatus,
            _isOpenNow,
        ) { name, status, isOpenNow -> StoreState(name, status, isOpenNow) },
    ) { primary, secondary, store ->
        val (orders, tab, refreshing, historyFilters) = primary
        // Destructuring follows the declared order of SecondaryState's properties, so reordering
        // them would silently swap same-typed values, such as offline with summaryFromCache or
        // errorMessage with currency.
        val (offline, error, errorRes, summary, isSummaryFromCache, currency) = secondary
        val (storeName, storeStatus, isOpenNow) = store

        // Each order is classified by OrderStatusGroups.groupFor on its status. Any status that
        // maps to none of the three groups appears in no tab.
        val incoming = orders.filter { OrderStatusGroups.groupFor(it.status) == OrderStatusGroup.INCOMING }
        val active = orders.filter { OrderStatusGroups.groupFor(it.status) == OrderStatusGroup.ACTIVE }
        val historyEntities = orders.filter { OrderStatusGroups.groupFor(it.status) == OrderStatusGroup.HISTORY }
        // History is converted to response objects because OrderHistoryLogic filters and totals
        // that type; the visible list is then mapped back to entities by id.
        val historyResponses = historyEntities.map { toOrderResponse(it) }
        val filteredResponses = OrderHistoryLogic.filter(historyResponses, historyFilters)
        // The same id set drives historyPeriodTotalMinor, so the total always matches the visible
        // history list.
        val filteredIds = filteredResponses.map { it.id }.toSet()
        // The result keeps the order of historyEntities, not any order OrderHistoryLogic.filter
        // returns. Every entity whose id is in the filtered set is kept.
        val filteredEntities = historyEntities.filter { it.id in filteredIds }
        // Local time (HH:mm) of the last orders fetch, empty if never fetched
        val lastFetchTime = sessionManager.lastOrdersFetchTime
        // A stored value of 0 or less counts as never fetched.
        val lastUpdated = if (lastFetchTime > 0L) {
            // For example, a fetch at 14:05 in the device's default zone is shown as "14:05" in
            // 24-hour form.
            Instant.ofEpochMilli(lastFetchTime).atZone(ZoneId.systemDefault()).toLocalTime()
                .format(DateTimeFormatter.ofPattern("HH:mm"))
        } else {
            ""
        }

        // oldestIncomingElapsed is null when there are no incoming orders, and Instant.now() is read
        // only when some upstream flow emits.
        OrdersUiState(
            selectedTab = tab,
            incomingOrders = incoming,
            activeOrders = active,
            historyOrders = filteredEntities,
            isRefreshing = refreshing,
            isOffline = offline,
            lastUpdatedText = lastUpdated,
            errorMessage = error,
            errorRes = errorRes,
            oldestIncomingElapsed = incoming.minByOrNull { it.createdAt }
                ?.let { oldest -> ElapsedTime.since(oldest.createdAt, Instant.now()) },
            orderSummary = summary,
            isSummaryFromCache = isSummaryFromCache,
            currency = currency,
            storeName = storeName,
            storeStatus = storeStatus,
            isOpenNow = isOpenNow,
            historyFilters = historyFilters,
            historyPeriodTotalMinor = OrderHistoryLogic.periodTotalMinor(
                historyResponses.filter { it.id in filteredIds },
            ),
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = OrdersUiState(),
    )

    /**
     * The first refresh starts at construction, before the UI collects uiState.
     */
    init {
        refreshOrders()
    }

    /**
     * Only updates the flow; uiState recomputes the tab from it.
     */
    fun selectTab(tab: OrdersTab) {
        _selectedTab.value = tab
    }

    /**
     * The new filters reach both the visible history list and historyPeriodTotalMinor in the next
     * combined emission.
     */
    fun setHistoryFilters(filters: OrderHistoryFilters) {
        _historyFilters.value = filters
    }

    fun refreshOrders() {
        viewModelScope.launch {
            // Errors from the previous attempt are cleared up front, so a retry hides any stale
            // message while it runs.
            _isRefreshing.value = true
            _errorMessage.value = null
            _errorRes.value = null
            // The summary is fetched only for users allowed to manage the store. On failure, the
            // previous summary and its cache flag remain unchanged.
            if (sessionManager.access.value.canManageStore) {
                // These child coroutines run alongside the order refresh. _isRefreshing is cleared
                // when refreshOrders finishes, even if the summary or store details are still
                // loading.
                launch {
                    repository.getStoreOrderSummary()
                        .onSuccess {
                            _orderSummary.value = it
                            _isSummaryFromCache.value = false
                        }
                }
            }
            launch {
                repository.getStoreDetails()
                    .onSuccess {
                        // Currency is re-read from sessionManager instead of from the details
                        // response.
                        _currency.value = sessionManager.storeCurrency
                        _storeName.value = it.name.value
                        _storeStatus.value = it.status
                        _isOpenNow.value = it.is_open_now
                    }
            }
            repository.refreshOrders()
                .onSuccess {
                    _isOffline.value = false
                    _isRefreshing.value = false
                }
                .onFailure { error ->
                    _isRefreshing.value = false
                    // An IOException is shown as offline mode, with no error text. Any other
                    // failure clears offline and shows an error.
                    if (error is IOException) {
                        _isOffline.value = true
                        _errorMessage.value = null
                        _errorRes.value = null
                    } else {
                        _isOffline.value = false
                        val message = ApiErrorMessage.from(error)
                        _errorMessage.value = message
                        // Exactly one error field is set. If ApiErrorMessage.from gives null, a
                        // fallback resource id is used instead; otherwise the message is shown and
                        // errorRes stays null.
                        _errorRes.value = if (message == null) apiErrorFallbackRes(error) else null
                    }
                }
        }
    }
}
