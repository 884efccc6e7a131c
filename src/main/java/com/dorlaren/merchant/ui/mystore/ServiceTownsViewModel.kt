/*
 * Loads the town catalogue, the store's details and its saved service towns, merges them into
 * editable rows, and holds everything in one immutable state flow that the screen reads. load runs
 * at construction and on demand. The setters and row edits each replace the whole state through
 * update. save validates a snapshot of that state and either marks the failing row and field, or
 * sends two requests in order: it patches the store settings first and then replaces the service
 * towns.
 */
package com.dorlaren.merchant.ui.mystore

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.PatchStoreRequest
import com.dorlaren.merchant.data.model.PriceParser
import com.dorlaren.merchant.data.model.ServiceTownRow
import com.dorlaren.merchant.data.model.ServiceTownsLogic
import com.dorlaren.merchant.data.model.ServiceTownsValidationResult
import com.dorlaren.merchant.data.model.TownResponse
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ServiceTownsViewModel(
    private val repository: MerchantRepository,
) : ViewModel() {

    /**
     * A refused save: the message resource [res], plus the town and [field] to point the operator to.
     */
    private data class Refusal(
        @StringRes val res: Int,
        val townId: String?,
        val field: ServiceTownField?,
    )

    /**
     * The only writable copy of the screen state; uiState exposes it read-only.
     */
    private val _uiState = MutableStateFlow(ServiceTownsUiState())
    val uiState: StateFlow<ServiceTownsUiState> = _uiState.asStateFlow()

    init {
        /**
         * Loading starts as soon as the view model exists, so the first collected state already
         * has isLoading set.
         */
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Error fields from an earlier attempt are cleared so they do not linger alongside the
            // new load.
            _uiState.update { it.copy(isLoading = true, loadFailed = false, errorRes = null, errorMessage = null) }
            // A failure of any of the three calls aborts the load, and saving stays off, so a form
            // missing the saved settings never overwrites them.
            val allTownsResult = repository.getAllTowns()
            // The three requests run one after another inside the coroutine, not in parallel.
            val detailsResult = repository.getStoreDetails()
            val townsResult = repository.getServiceTowns()
            // When more than one call fails, only the first in catalogue, details, towns order is
            // reported.
            val failure = allTownsResult.exceptionOrNull()
                ?: detailsResult.exceptionOrNull() ?: townsResult.exceptionOrNull()
            // Rows and settings from any earlier successful load are left as they were, because
            // this copy does not touch them.
            if (failure != null) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        loadFailed = true,
                        errorRes = apiErrorFallbackRes(failure),
                        errorMessage = ApiErrorMessage.from(failure),
                    )
                }
                return@launch
            }
            // getOrThrow cannot throw here because the failure check above proved all three
            // results succeeded.
            val allTowns = allTownsResult.getOrThrow()
            val details = detailsResult.getOrThrow()
            // If two saved entries share a town_id, associateBy keeps the later one.
            val byTownId = townsResult.getOrThrow().items.associateBy { it.town_id }
            // Only active catalogue towns become rows. A saved service town whose catalogue town
            // is inactive or missing gets no row, so it is left out of the inputs save later
            // builds from rows.
            val rows = allTowns.filter(TownResponse::is_active).map { town ->
                val existing = byTownId[town.id]
                // A town with no saved entry starts inactive with an empty fee. Optional amounts
                // that are null become empty strings rather than a formatted zero.
                ServiceTownRow(
                    townId = town.id,
                    townName = town.name.value,
                    isActive = existing?.is_active ?: false,
                    feeInput = existing?.let { PriceParser.formatMinorToInput(it.delivery_fee_minor) }.orEmpty(),
                    freeAboveInput = existing?.free_delivery_above_minor?.let { PriceParser.formatMinorToInput(it) }.orEmpty(),
                    minimumOverrideInput = existing?.minimum_order_minor?.let { PriceParser.formatMinorToInput(it) }.orEmpty(),
                    governorateId = town.governorate?.id,
                    governorateName = town.governorate?.name?.value,
                    governorateSortOrder = town.governorate?.sort_order ?: Int.MAX_VALUE,
                )
            }
            // townsVersion goes up by one on each successful load and is not changed anywhere
            // else.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    deliveryEnabled = details.accepts_delivery,
                    storeMinimumInput = details.minimum_order_minor?.let { minor ->
                        PriceParser.formatMinorToInput(minor)
                    }.orEmpty(),
                    currency = details.currency,
                    rows = rows,
                    townsVersion = it.townsVersion + 1,
                    previewTownId = rows.firstOrNull { row -> row.isActive }?.townId ?: rows.firstOrNull()?.townId,
                )
            }
        }
    }


    /**
     * The plain setters change one field and leave the reveal markers alone.
     */
    fun setDeliveryEnabled(enabled: Boolean) = _uiState.update { it.copy(deliveryEnabled = enabled) }

    fun setStoreMinimum(value: String) = _uiState.update { it.copy(storeMinimumInput = value) }

    fun setQuery(value: String) = _uiState.update { it.copy(query = value) }

    /**
     * Row edits go through updateRow, which also clears the reveal markers when they point at this
     * town.
     */
    fun toggleTownActive(townId: String, active: Boolean) = updateRow(townId) { it.copy(isActive = active) }

    fun updateFee(townId: String, value: String) = updateRow(townId) { it.copy(feeInput = value) }

    fun updateFreeAbove(townId: String, value: String) = updateRow(townId) { it.copy(freeAboveInput = value) }

    fun updateMinimumOverride(townId: String, value: String) = updateRow(townId) { it.copy(minimumOverrideInput = value) }

    /**
     * The id is stored as given, without checking that a row with that id exists.
     */
    fun setPreviewTown(townId: String) = _uiState.update { it.copy(previewTownId = townId) }

    /**
     * Only active rows take the fee. For example, with A active and B inactive, applying a fee
     * sets A's input and leaves B's unchanged. Unlike updateRow, this does not clear the reveal
     * markers.
     */
    fun applyFeeToAllActive(fee: String) =
        _uiState.update { state ->
            state.copy(
                rows = state.rows.map { row ->
                    if (row.isActive) row.copy(feeInput = fee) else row
                }
            )
        }

    /**
     * The reveal markers are cleared only when the edited row is the one being pointed at, so
     * editing another town keeps the highlight on the failing one.
     */
    private fun updateRow(townId: String, transform: (ServiceTownRow) -> ServiceTownRow) {
        _uiState.update { state ->
            state.copy(
                rows = state.rows.map { row -> if (row.townId == townId) transform(row) else row },
                revealTownId = if (state.revealTownId == townId) null else state.revealTownId,
                revealField = if (state.revealTownId == townId) null else state.revealField,
            )
        }
    }

    /**
     * The reveal markers are kept, so a dismissed message still leaves the failing field marked.
     */
    fun clearMessages() = _uiState.update {
        it.copy(errorRes = null, errorMessage = null, successRes = null)
    }

    fun save() {
        // The snapshot is read before validation and is reused inside the coroutine, so edits made
        // while saving are not sent.
        val state = _uiState.value
        val refusal =
            when (val validation = ServiceTownsLogic.validate(state.rows, state.storeMinimumInput)) {
                ServiceTownsValidationResult.Valid -> null
                is ServiceTownsValidationResult.InvalidFee ->
                    Refusal(
                        R.string.merchant_delivery_fee_required_error,
                        validation.townId,
                        ServiceTownField.Fee,
                    )
                is ServiceTownsValidationResult.InvalidFreeAbove ->
                    Refusal(
                        R.string.merchant_delivery_fee_required_error,
                        validation.townId,
                        ServiceTownField.FreeAbove,
                    )
                is ServiceTownsValidationResult.InvalidMinimumOverride ->
                    Refusal(
                        R.string.merchant_delivery_fee_required_error,
                        validation.townId,
                        ServiceTownField.MinimumOverride,
                    )
                is ServiceTownsValidationResult.FreeAboveBelowMinimum ->
                    Refusal(
                        R.string.merchant_delivery_free_above_below_minimum_error,
                        validation.townId,
                        ServiceTownField.FreeAbove,
                    )
                // The store minimum belongs to no row, so neither a town nor a field is marked.
                ServiceTownsValidationResult.InvalidStoreMinimum ->
                    Refusal(R.string.merchant_delivery_fee_required_error, townId = null, field = null)
            }
        // A refusal returns before any request is made, and isSaving is never set.
        refusal?.let { problem ->
            _uiState.update {
                // Clear the search query and point the UI at the failing row and field.
                it.copy(
                    query = "",
                    errorRes = problem.res,
                    revealTownId = problem.townId,
                    revealField = problem.field,
                )
            }
            return
        }
        viewModelScope.launch {
            // successRes is not cleared here, so a message from an earlier save can still be
            // present while saving.
            _uiState.update { it.copy(isSaving = true, errorRes = null, errorMessage = null) }
            // The store is patched first. If this fails, the service towns are never sent.
            val patchResult = repository.patchStore(
                PatchStoreRequest(
                    accepts_delivery = state.deliveryEnabled,
                    minimum_order_minor = ServiceTownsLogic.parseStoreMinimum(state.storeMinimumInput),
                )
            )
            patchResult.onFailure { e ->
                _uiState.update {
                    it.copy(
                        isSaving = false,
                        errorRes = apiErrorFallbackRes(e),
                        errorMessage = ApiErrorMessage.from(e),
                    )
                }
                // Returning here also skips putServiceTowns, so neither part of the save is
                // applied.
                return@launch
            }
            val replaceResult = repository.putServiceTowns(
                ServiceTownsLogic.toServiceTownInputs(state.rows)
            )
            replaceResult.fold(
                onSuccess = {
                    _uiState.update {
                        // Success clears any leftover reveal markers along with isSaving.
                        it.copy(
                            isSaving = false,
                            successRes = R.string.merchant_delivery_saved,
                            revealTownId = null,
                            revealField = null,
                        )
                    }
                },
                onFailure = { e ->
                    _uiState.update {
                        // At this point the store patch has already succeeded, so its settings
                        // remain applied even though the towns were not saved.
                        it.copy(
                            isSaving = false,
                            errorRes = apiErrorFallbackRes(e),
                            errorMessage = ApiErrorMessage.from(e),
                        )
                    }
                },
            )
        }
    }
}
