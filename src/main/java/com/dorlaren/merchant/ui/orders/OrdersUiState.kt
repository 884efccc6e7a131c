/*
 * Holds one immutable snapshot of the orders screen state: the selected tab, an order list for
 * each tab, refresh and error status, the summary, store details and history filters. Every field
 * has a default, so OrdersUiState() is a starting state with the incoming tab selected and no
 * orders.
 */
package com.dorlaren.merchant.ui.orders

import androidx.annotation.StringRes
import com.dorlaren.merchant.data.local.OrderEntity
import com.dorlaren.merchant.data.model.ElapsedTime
import com.dorlaren.merchant.data.model.OrderHistoryFilters
import com.dorlaren.merchant.data.model.StoreOrderSummaryResponse

/**
 * As a data class, it is changed by calling copy() with new field values, and equality compares
 * every field.
 */
data class OrdersUiState(
    val selectedTab: OrdersTab = OrdersTab.INCOMING,
    val incomingOrders: List<OrderEntity> = emptyList(),
    val activeOrders: List<OrderEntity> = emptyList(),
    val historyOrders: List<OrderEntity> = emptyList(),
    val isRefreshing: Boolean = false,
    val isOffline: Boolean = false,
    val lastUpdatedText: String = "",
    val errorMessage: String? = null,
    @StringRes val errorRes: Int? = null,
    val orderSummary: StoreOrderSummaryResponse? = null,
    val isSummaryFromCache: Boolean = false,
    val currency: String? = null,
    val storeName: String = "",
    val storeStatus: String = "published",
    val isOpenNow: Boolean = false,
    val oldestIncomingElapsed: ElapsedTime? = null,
    val historyFilters: OrderHistoryFilters = OrderHistoryFilters(),
    /** History period total in minor currency units. */
    val historyPeriodTotalMinor: Long = 0L,
)
