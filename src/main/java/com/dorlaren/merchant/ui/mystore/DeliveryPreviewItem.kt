package com.dorlaren.merchant.ui.mystore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dorlaren.core.geo.TownEntry
import com.dorlaren.core.geo.TownList
import com.dorlaren.merchant.data.model.ServiceTownRow

/**
 * The find is linear in the town count and reruns whenever this item recomposes; with duplicate
 * ids the first match wins.
 */
@Composable
internal fun LazyItemScope.DeliveryPreviewItem(
    previewRow: ServiceTownRow,
    townList: TownList,
    uiState: ServiceTownsUiState,
) {
    // Label re-resolved from the town id; the row's stored
    // townName is the fallback when the id isn't in the list.
    val existingEntry: TownEntry? = townList.towns.find { it.id == previewRow.townId }

    DeliveryPreviewCard(
        row = previewRow,
        currency = uiState.currency,
        townLabel =
            existingEntry?.let { entry ->
                sharedTownLabel(entry, townList)
            } ?: previewRow.townName,
    )
}
