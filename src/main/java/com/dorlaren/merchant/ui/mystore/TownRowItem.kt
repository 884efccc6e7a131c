/*
 * Renders one town's delivery settings card by looking up that town's row by id and passing it to
 * ServiceTownRowCard. The card's per-field callbacks are wrapped so that each one reaches the
 * screen-level handler with the row's town id added. Apply-to-all instead sends the row's current
 * fee input text. Focus for a revealed field goes only to the card whose town matches the state's
 * revealTownId.
 */
package com.dorlaren.merchant.ui.mystore

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

import com.dorlaren.core.geo.TownEntry
import com.dorlaren.core.geo.TownGroup
import com.dorlaren.core.geo.TownList
import com.dorlaren.merchant.data.model.ServiceTownRow

@Composable
internal fun TownRowItem(
    entry: TownEntry,
    rowsByTownId: Map<String, ServiceTownRow>,
    group: TownGroup,
    townList: TownList,
    uiState: ServiceTownsUiState,
    onToggleTown: (String, Boolean) -> Unit,
    onFeeChange: (String, String) -> Unit,
    onFreeAboveChange: (String, String) -> Unit,
    onMinimumOverrideChange: (String, String) -> Unit,
    onApplyFeeToAll: (String) -> Unit,
    revealFocus: FocusRequester,
) {
    // A town with no row in the map draws nothing, because the early return skips the card.
    val row = rowsByTownId[entry.id] ?: return
    // In a headingless group the label doubles as the town's
    // own name, so use the shared label there; otherwise the
    // row's stored town name is shown.
    val displayName =
        if (group.headingless) {
            sharedTownLabel(entry, townList)
        } else {
            row.townName
        }
    ServiceTownRowCard(
        row = row,
        title = displayName,
        switchLabel = sharedTownLabel(entry, townList),
        currency = uiState.currency,
        onToggle = { included ->
            onToggleTown(row.townId, included)
        },
        onFeeChange = { cents ->
            onFeeChange(row.townId, cents)
        },
        onFreeAboveChange = { cents ->
            onFreeAboveChange(row.townId, cents)
        },
        onMinimumOverrideChange = { cents ->
            onMinimumOverrideChange(row.townId, cents)
        },
        onApplyToAll = {
            onApplyFeeToAll(row.feeInput)
        },
        focusRequester =
            revealFocus.takeIf {
                // A non-matching town gets a null requester, so only the town named by
                // revealTownId can take the reveal focus on revealField.
                row.townId == uiState.revealTownId
            },
        focusField = uiState.revealField,
    )
}
