package com.dorlaren.merchant.ui.mystore

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

import com.dorlaren.core.geo.TownEntry
import com.dorlaren.core.geo.TownGroup
import com.dorlaren.core.geo.TownList
import com.dorlaren.merchant.data.model.ServiceTownRow

@Composable
private fun TownRowItem(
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
    // Entries with no row in the map render nothing rather than failing.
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
    // Callbacks close over row.townId, so the card reports only values; apply-to-all passes this
    // row's raw fee input.
    ServiceTownRowCard(
        row = row,
        displayName = displayName,
        stateLabel = sharedTownLabel(entry, townList),
        currencyCode = uiState.currency,
        onIncludedChange = { included ->
            onToggleTown(row.townId, included)
        },
        onFeeCentsChange = { cents ->
            onFeeChange(row.townId, cents)
        },
        onFreeAboveCentsChange = { cents ->
            onFreeAboveChange(row.townId, cents)
        },
        onMinimumOverrideCentsChange = { cents ->
            onMinimumOverrideChange(row.townId, cents)
        },
        onApplyFeeToAllRemembered = {
            onApplyFeeToAll(row.feeInput)
        },
        focusRequester =
            revealFocus.takeIf {
                // Only the row matching revealTownId receives the requester; all others get null,
                // so at most one card takes focus.
                row.townId == uiState.revealTownId
            },
        focusField = uiState.revealField,
    )
}
