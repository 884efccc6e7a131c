package com.dorlaren.merchant.ui.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.dorlaren.core.ui.SkeletonList
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.OrderHistoryFilters

private class PullToRefreshContent(
    private val uiState: OrdersUiState,
    private val onSelectTab: (OrdersTab) -> Unit,
    private val reportsContent: (@Composable () -> Unit)?,
    private val showingReports: Boolean,
    private val reportsTabSelected: MutableState<Boolean>,
    private val showSalesFigures: Boolean,
    private val notificationsGranted: Boolean,
    private val onActionOpenNotificationSettings: () -> Unit,
    private val batteryExempt: Boolean,
    private val onActionOpenBatterySettings: () -> Unit,
    private val onHistoryFiltersChange: (OrderHistoryFilters) -> Unit,
    private val onOrderClick: (String) -> Unit,
) : @Composable BoxScope.() -> Unit {
    @Composable
    override fun BoxScope.invoke() {
        Column(Modifier.fillMaxSize()) {
            // Awaiting-confirmation queue: a sticky bar plus an awaiting-count row, shown only while
            // there are incoming orders. Both open the Incoming tab.
            if (uiState.incomingOrders.isNotEmpty()) {
                NewOrderStickyBar(
                    oldestElapsed = uiState.oldestIncomingElapsed,
                    onClick = { onSelectTab(OrdersTab.INCOMING) },
                )
                AwaitingCountRow(
                    count = uiState.incomingOrders.size,
                    onClick = { onSelectTab(OrdersTab.INCOMING) },
                )
            }
            // The reports/orders switch appears only when reports content exists. It writes the
            // shared selection state, while the highlight follows showingReports.
            if (reportsContent != null) {
                OrdersSectionRow(
                    reportsSelected = showingReports,
                    onSelect = { reportsTabSelected.value = it },
                )
            }
            if (showingReports) {
                // Precondition: showingReports must only be true while reportsContent is non-null,
                // or this `!!` throws. The return ends the Column body, so the banners, tabs and
                // order lists below are not composed while reports are shown.
                reportsContent!!()
                return@Column
            }
            // The three-numbers band only shows when sales figures are permitted.
            if (showSalesFigures) {
                OrdersThreeNumbersHeader(summary = uiState.orderSummary)
            }
            // Cached-data provenance: while the summary is served from cache, say so under the band
            // (an additive note so the numbers are never unlabelled).
            if (showSalesFigures && uiState.isSummaryFromCache && uiState.orderSummary != null) {
                // lastUpdatedText fills the placeholder in merchant_orders_last_updated.
                Text(
                    text = stringResource(R.string.merchant_orders_last_updated, uiState.lastUpdatedText),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.outline,
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
            }
            // At most one alert-blocked banner at a time, in priority order; each action opens the remedy.
            when {
                // (1) Push blocked: new-order alerts won't appear.
                !notificationsGranted -> AlertBlockedBanner(
                    title = stringResource(R.string.merchant_notifications_blocked_banner_title),
                    body = stringResource(R.string.merchant_notifications_blocked_banner_body),
                    actionLabel = stringResource(R.string.merchant_open_notification_settings_button),
                    onAction = onActionOpenNotificationSettings,
                )
                // (2) Battery blocked: new orders won't sound promptly in the background.
                !batteryExempt -> AlertBlockedBanner(
                    title = stringResource(R.string.merchant_notifications_blocked_banner_title),
                    body = stringResource(R.string.merchant_battery_blocks_alerts_banner_body),
                    actionLabel = stringResource(R.string.merchant_open_battery_settings_button),
                    onAction = onActionOpenBatterySettings,
                )
            }
            // The offline / server-error banner sits above the tab bar.
            when {
                uiState.isOffline -> OfflineBanner(lastUpdated = uiState.lastUpdatedText)
                // Offline wins over a server error. A literal errorMessage takes precedence over
                // the errorRes resource.
                uiState.errorMessage != null || uiState.errorRes != null ->
                    ServerErrorBanner(message = uiState.errorMessage ?: (uiState.errorRes?.let { stringResource(it) } ?: ""))
            }
            // The tab row is always composed on the orders view, even when the selected list is
            // empty or loading.
            SecondaryTabRow(
                selectedTabIndex = uiState.selectedTab.ordinal,
                containerColor = MaterialTheme.colorScheme.surface,
            ) {
                OrdersTabs(uiState = uiState, onSelectTab = onSelectTab)
            }

            // The orders of the selected tab.
            val currentList = when (uiState.selectedTab) {
                // The tab decides which of the three lists is shown. The emptiness checks below
                // apply to that list alone.
                OrdersTab.INCOMING -> uiState.incomingOrders
                OrdersTab.ACTIVE   -> uiState.activeOrders
                OrdersTab.HISTORY  -> uiState.historyOrders
            }

            val emptyTextRes = when (uiState.selectedTab) {
                OrdersTab.INCOMING -> R.string.merchant_orders_empty_incoming
                OrdersTab.ACTIVE   -> R.string.merchant_orders_empty_active
                OrdersTab.HISTORY  -> R.string.merchant_orders_empty_history
            }

            // Filter bar (History only) + the period total. The bar always appears on the History
            // tab (even empty, so you can clear filters), the total only with sales figures + rows.
            if (uiState.selectedTab == OrdersTab.HISTORY) {
                // The filter bar is composed before the empty or list branch, so it stays
                // reachable when filters leave zero rows.
                HistoryFilterBar(
                    filters = uiState.historyFilters,
                    onFiltersChange = onHistoryFiltersChange,
                )
                // The total is hidden on an empty History list, so it never reads as a figure for
                // zero rows.
                if (showSalesFigures && currentList.isNotEmpty()) {
                    HistoryPeriodTotalRow(
                        totalMinor = uiState.historyPeriodTotalMinor,
                        currency = uiState.currency,
                    )
                }
            }

            when {
                // Initial-paint skeleton: only with nothing to show yet (a refresh keeps content).
                currentList.isEmpty() && uiState.isRefreshing -> {
                    // Placeholder rows stand in for the list only while it is empty. A refresh
                    // over existing rows keeps showing them.
                    SkeletonList()
                }
                // Empty and not refreshing: this is a real empty state rather than a first load.
                currentList.isEmpty() -> {
                    Box(
                        modifier = Modifier.fillMaxSize().padding(32.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(
                                Icons.Outlined.Receipt,
                                contentDescription = null,
                                modifier = Modifier.size(48.dp),
                                tint = MaterialTheme.colorScheme.outline,
                            )
                            // Spacing between the icon and the empty-state message.
                            Spacer(Modifier.height(12.dp))
                            Text(
                                text = stringResource(emptyTextRes),
                                color = MaterialTheme.colorScheme.outline,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyLarge,
                            )
                            // Incoming only: when nothing can arrive because the store is
                            // paused/closed, say so rather than leaving a bare "no orders yet".
                            if (uiState.selectedTab == OrdersTab.INCOMING) {
                                Spacer(Modifier.height(8.dp))
                                val hintRes = when {
                                    // Paused is checked first, so a paused store that is also
                                    // closed shows only the paused hint. An open, unpaused store
                                    // gets no hint.
                                    uiState.storeStatus == "paused" -> R.string.merchant_orders_empty_incoming_paused_hint
                                    !uiState.isOpenNow -> R.string.merchant_orders_empty_incoming_closed_hint
                                    else -> null
                                }
                                if (hintRes != null) {
                                    Text(
                                        text = stringResource(hintRes),
                                        color = MaterialTheme.colorScheme.outline,
                                        textAlign = TextAlign.Center,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            }
                            // Zero-result hint under an active History filter: without it the empty
                            // tab reads as "no orders exist" instead of "your filters hide them".
                            if (uiState.selectedTab == OrdersTab.HISTORY &&
                                (uiState.historyFilters.query.isNotBlank() ||
                                    uiState.historyFilters.fulfilmentMethod != null ||
                                    uiState.historyFilters.finalStatus != null)
                            ) {
                                Spacer(Modifier.height(8.dp))
                                // A default OrderHistoryFilters clears every filter. Only a
                                // non-blank query, a fulfilment method or a final status makes
                                // this button appear.
                                TextButton(onClick = { onHistoryFiltersChange(OrderHistoryFilters()) }) {
                                    Text(stringResource(R.string.merchant_order_history_filter_clear_all))
                                }
                            }
                        }
                    }
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Keys are order ids, so ids must be unique within the list; Compose's
                        // lazy lists reject a duplicate key. Keying also keeps each row's state
                        // attached to its order when the list reorders.
                        items(currentList, key = { it.id }) { order ->
                            OrdersListItem(
                                order = order,
                                uiState = uiState,
                                onOrderClick = onOrderClick,
                            )
                        }
                    }
                }
            }
        }
    }
}
