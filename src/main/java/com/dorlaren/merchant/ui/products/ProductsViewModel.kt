/*
 * Holds the state of a merchant's product list screen and turns user actions into repository
 * calls. Each action writes a new copy of one ProductsUiState into a StateFlow, which the screen
 * collects. Products and categories load on creation. Availability toggles, bulk availability and
 * price edits check connectivity first and launch coroutines in viewModelScope. They also track
 * in-flight work through pending id sets or flags, and they put server results back into the list
 * through updateProductInList. Errors prefer an API-provided message and fall back to a string
 * resource, and successes set a string resource until clearMessages resets them.
 */
package com.dorlaren.merchant.ui.products

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.merchant.MerchantApplication
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.AvailabilityToggleGuard
import com.dorlaren.merchant.data.model.PriceParser
import com.dorlaren.merchant.data.model.ProductFormLogic
import com.dorlaren.merchant.data.model.ProductListFilterState
import com.dorlaren.merchant.data.model.ProductListItem
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProductsViewModel(
    private val repository: MerchantRepository,
    private val isOnlineChecker: () -> Boolean = { isDeviceOnline() },
) : ViewModel() {

    // This is the single source of truth for the screen, and every change goes through update with
    // copy so concurrent coroutine writes do not overwrite each other's fields.
    private val _uiState = MutableStateFlow(ProductsUiState())
    val uiState: StateFlow<ProductsUiState> = _uiState.asStateFlow()

    // Both loads launch independent coroutines, so products and categories can arrive in either
    // order.
    init {
        loadProducts()
        loadCategories()
    }

    fun loadProducts() {
        viewModelScope.launch {
            // Old errors are cleared at the start so a retry does not keep showing the previous
            // failure.
            _uiState.update {
                it.copy(
                    isLoading = true,
                    errorRes = null,
                    errorMessage = null,
                )
            }
            repository.getStoreProducts().fold(
                onSuccess = { response ->
                    _uiState.update {
                        it.copy(products = response.items, isLoading = false)
                    }
                },
                onFailure = { e ->
                    val apiMsg = ApiErrorMessage.from(e)
                    _uiState.update {
                        // Only one of errorMessage and errorRes is set: the API message when
                        // ApiErrorMessage.from finds one, otherwise the fallback resource chosen
                        // for the exception.
                        it.copy(
                            isLoading = false,
                            errorMessage = apiMsg,
                            errorRes = if (apiMsg == null) apiErrorFallbackRes(e) else null,
                        )
                    }
                },
            )
        }
    }

    private fun loadCategories() {
        viewModelScope.launch {
            // If the store type id cannot be fetched, categories are left unchanged and no error
            // is shown.
            val storeTypeId = repository.getStoreTypeId().getOrNull() ?: return@launch
            repository.getProductCategories(storeTypeId).onSuccess { categories ->
                _uiState.update { it.copy(categories = categories) }
            }
        }
    }

    // ── Filters ─────────────────────────────────────────────────────

    fun updateSearchQuery(query: String) {
        // Only the filter criteria are stored here, and the product list itself is not narrowed in
        // this class.
        _uiState.update {
            it.copy(
                filter = it.filter.copy(query = query),
            )
        }
    }

    fun updateCategoryFilter(categoryId: String?) {
        _uiState.update {
            it.copy(
                filter = it.filter.copy(categoryId = categoryId),
            )
        }
    }

    // The three toggles each flip one boolean, so calling one twice restores the previous filter.
    fun toggleUnavailableFilter() {
        _uiState.update {
            it.copy(
                filter = it.filter.copy(unavailableOnly = !it.filter.unavailableOnly),
            )
        }
    }

    fun toggleNoImageFilter() {
        _uiState.update {
            it.copy(
                filter = it.filter.copy(noImageOnly = !it.filter.noImageOnly),
            )
        }
    }

    fun toggleNoPriceFilter() {
        _uiState.update {
            it.copy(
                filter = it.filter.copy(noPriceOnly = !it.filter.noPriceOnly),
            )
        }
    }

    // Replacing the filter with a fresh ProductListFilterState resets all criteria at once,
    // including the query and the category.
    fun clearFilters() {
        _uiState.update {
            it.copy(
                filter = ProductListFilterState(),
            )
        }
    }

    // ── Select mode ─────────────────────────────────────────────────

    fun enterSelectMode() {
        // Entering or leaving select mode always starts from an empty selection.
        _uiState.update { it.copy(isSelectMode = true, selectedProductIds = emptySet()) }
    }

    fun exitSelectMode() {
        _uiState.update { it.copy(isSelectMode = false, selectedProductIds = emptySet()) }
    }

    fun toggleProductSelected(productId: String) {
        // Selection is a set, so a toggle adds or removes: toggling "b" on {a} gives {a, b}, and
        // toggling "a" then gives {b}.
        _uiState.update { state ->
            val selected = state.selectedProductIds
            state.copy(
                selectedProductIds = if (selected.contains(productId)) selected - productId else selected + productId,
            )
        }
    }

    fun bulkSetAvailability(isAvailable: Boolean) {
        // The selection is read once at call time, so changes made during the loop do not change
        // which ids are sent.
        val ids = _uiState.value.selectedProductIds
        if (ids.isEmpty()) return
        // The offline check comes before isBulkApplying is set, so a refusal never leaves the busy
        // flag on.
        if (!isOnlineChecker()) {
            _uiState.update { it.copy(errorRes = R.string.merchant_offline_refusal) }
            return
        }
        _uiState.update { it.copy(isBulkApplying = true) }
        // The ids are updated one at a time in selection order. A failed id does not stop the loop;
        // if any failed, the last error is shown and select mode keeps the selection for a retry.
        viewModelScope.launch {
            var failure: Throwable? = null
            for (id in ids) {
                // Each success replaces that product in the list right away, so a partial run
                // still shows the updated items.
                repository.setProductAvailability(id, isAvailable).onSuccess { updated ->
                    updateProductInList(id) { updated }
                }.onFailure { failure = it }
            }
            // The var is captured and written inside a lambda, so it cannot be smart-cast; copying
            // it to a val allows the null check below.
            val error = failure
            _uiState.update {
                // On error, isSelectMode and selectedProductIds are not touched, so the same ids
                // remain selected.
                if (error != null) {
                    val apiMsg = ApiErrorMessage.from(error)
                    it.copy(
                        isBulkApplying = false,
                        errorMessage = apiMsg,
                        errorRes = if (apiMsg == null) apiErrorFallbackRes(error) else null,
                    )
                } else it.copy(
                    isBulkApplying = false,
                    isSelectMode = false,
                    selectedProductIds = emptySet(),
                    successRes = R.string.merchant_availability_updated,
                )
            }
        }
    }

    // ── Availability ────────────────────────────────────────────────

    fun toggleProductAvailability(productId: String) {
        // AvailabilityToggleGuard decides, from the ids already pending, whether this product may
        // start a toggle; when it refuses, nothing changes.
        if (!AvailabilityToggleGuard.canStart(_uiState.value.pendingProductAvailabilityIds, productId)) {
            return
        }
        if (!isOnlineChecker()) {
            _uiState.update { it.copy(errorRes = R.string.merchant_offline_refusal) }
            return
        }
        // An unknown product id returns before the id is marked pending, so nothing is left stuck
        // in the pending set.
        val product = _uiState.value.products.firstOrNull { it.id == productId } ?: return
        // The requested value is the inverse of what the list currently shows for the product.
        val newAvailability = !product.availability.is_available

        // The id is added before the coroutine starts and removed in both result branches, so the
        // pending set lists exactly the requests in flight.
        _uiState.update {
            it.copy(pendingProductAvailabilityIds = it.pendingProductAvailabilityIds + productId)
        }

        viewModelScope.launch {
            repository.setProductAvailability(productId, newAvailability).fold(
                onSuccess = { updated ->
                    updateProductInList(productId) { updated }
                    _uiState.update {
                        it.copy(
                            pendingProductAvailabilityIds = it.pendingProductAvailabilityIds - productId,
                            successRes = R.string.merchant_availability_updated,
                        )
                    }
                },
                onFailure = { e ->
                    val apiMsg = ApiErrorMessage.from(e)
                    _uiState.update {
                        it.copy(
                            pendingProductAvailabilityIds = it.pendingProductAvailabilityIds - productId,
                            errorMessage = apiMsg,
                            errorRes = if (apiMsg == null) apiErrorFallbackRes(e) else null,
                        )
                    }
                },
            )
        }
    }

    fun toggleVariantAvailability(productId: String, variantId: String) {
        // Pending variant toggles are keyed by variant id only, separately from product ids.
        if (!AvailabilityToggleGuard.canStart(_uiState.value.pendingVariantAvailabilityIds, variantId)) {
            return
        }
        if (!isOnlineChecker()) {
            _uiState.update { it.copy(errorRes = R.string.merchant_offline_refusal) }
            return
        }
        val product = _uiState.value.products.firstOrNull { it.id == productId } ?: return
        val variant = product.variants.firstOrNull { it.id == variantId } ?: return
        val newAvailability = !variant.availability.is_available

        _uiState.update {
            it.copy(pendingVariantAvailabilityIds = it.pendingVariantAvailabilityIds + variantId)
        }

        viewModelScope.launch {
            // On success the whole product entry is replaced with the item the repository returns,
            // not just this variant.
            repository.setVariantAvailability(variantId, newAvailability).fold(
                onSuccess = { updated ->
                    updateProductInList(productId) { updated }
                    _uiState.update {
                        it.copy(
                            pendingVariantAvailabilityIds = it.pendingVariantAvailabilityIds - variantId,
                            successRes = R.string.merchant_availability_updated,
                        )
                    }
                },
                onFailure = { e ->
                    val apiMsg = ApiErrorMessage.from(e)
                    _uiState.update {
                        it.copy(
                            pendingVariantAvailabilityIds = it.pendingVariantAvailabilityIds - variantId,
                            errorMessage = apiMsg,
                            errorRes = if (apiMsg == null) apiErrorFallbackRes(e) else null,
                        )
                    }
                },
            )
        }
    }

    // ── Price editing ───────────────────────────────────────────────

    fun startEditingPrice(variantId: String, currentAmountMinor: Int?) {
        // A null or zero price opens the editor with an empty field rather than a formatted zero.
        val displayPrice = if (currentAmountMinor != null && currentAmountMinor > 0) {
            PriceParser.formatMinorToInput(currentAmountMinor)
        } else {
            ""
        }
        _uiState.update {
            it.copy(
                editingVariantId = variantId,
                editingPriceInput = displayPrice,
                priceErrorRes = null,
            )
        }
    }

    fun updatePriceInput(input: String) {
        // Typing clears the field error so a stale validation message does not stay after an edit.
        _uiState.update { it.copy(editingPriceInput = input, priceErrorRes = null) }
    }

    fun cancelEditingPrice() {
        _uiState.update {
            it.copy(editingVariantId = null, editingPriceInput = "", priceErrorRes = null)
        }
    }

    // The steps run in this order: parse, look up, check the published-pricing rule, check
    // connectivity, show the new price right away, then send the request.
    fun confirmPriceEdit(productId: String, variantId: String) {
        val input = _uiState.value.editingPriceInput
        val parseResult = PriceParser.parseOptionalInputToMinor(input)
        if (parseResult.isFailure) {
            _uiState.update { it.copy(priceErrorRes = R.string.merchant_price_invalid) }
            return
        }
        // The failure case returned above, so a null here is a successful parse that carries no
        // amount and is sent as a cleared price.
        val newAmount = parseResult.getOrNull()

        // If the product or variant is no longer in the list, the call ends with the editor still
        // open.
        val product = _uiState.value.products.firstOrNull { it.id == productId } ?: return
        val variant = product.variants.firstOrNull { it.id == variantId } ?: return

        // The rule check gets the full product so it can weigh the other variants' prices, and the
        // message is chosen by whether the new amount is null.
        if (ProductFormLogic.leavesPublishedProductHalfPriced(product, variantId, newAmount)) {
            _uiState.update {
                it.copy(
                    priceErrorRes = if (newAmount == null) {
                        R.string.merchant_price_blank_of_published_variants
                    } else {
                        R.string.merchant_price_all_or_none
                    },
                )
            }
            return
        }

        // Connectivity is checked after validation, so input errors still show offline, and the
        // editor stays open on refusal.
        if (!isOnlineChecker()) {
            _uiState.update { it.copy(errorRes = R.string.merchant_offline_refusal) }
            return
        }

        // The whole previous price object is kept, so a rollback restores every field of it and
        // not only amount_minor.
        val previousPrice = variant.price
        // Show the new price right away; rolled back if the request fails
        updateProductInList(productId) { p ->
            p.copy(
                variants = p.variants.map { v ->
                    if (v.id == variantId) v.copy(price = v.price.copy(amount_minor = newAmount)) else v
                },
            )
        }
        // The editor closes before the request, so isSavingPrice is the only sign that the save is
        // still running.
        _uiState.update {
            it.copy(
                editingVariantId = null,
                editingPriceInput = "",
                priceErrorRes = null,
                isSavingPrice = true,
            )
        }

        viewModelScope.launch {
            repository.setVariantPrice(variantId, newAmount).fold(
                onSuccess = { updated ->
                    updateProductInList(productId) { updated }
                    _uiState.update {
                        it.copy(
                            isSavingPrice = false,
                            successRes = R.string.merchant_price_updated,
                        )
                    }
                },
                onFailure = { e ->
                    updateProductInList(productId) { p ->
                        p.copy(
                            variants = p.variants.map { v ->
                                if (v.id == variantId) v.copy(price = previousPrice) else v
                            },
                        )
                    }
                    val apiMsg = ApiErrorMessage.from(e)
                    _uiState.update {
                        it.copy(
                            isSavingPrice = false,
                            errorMessage = apiMsg,
                            errorRes = if (apiMsg == null) apiErrorFallbackRes(e) else null,
                        )
                    }
                },
            )
        }
    }

    // priceErrorRes is not cleared here; it belongs to the price editor and is reset by the
    // editing methods.
    fun clearMessages() {
        _uiState.update {
            it.copy(
                errorMessage = null,
                errorRes = null,
                successRes = null,
            )
        }
    }

    // Every product with a matching id is passed through transform; if none matches, the list
    // stays the same.
    private fun updateProductInList(
        productId: String,
        transform: (ProductListItem) -> ProductListItem,
    ) {
        _uiState.update { state ->
            state.copy(
                products = state.products.map { product ->
                    if (product.id == productId) transform(product) else product
                },
            )
        }
    }

    companion object {
        /**
         * Returns true when the connectivity service is unavailable or any exception is thrown, so
         * the check fails open. It returns false only when there is no active network or the
         * active network lacks the internet capability.
         */
        fun isDeviceOnline(): Boolean {
            return try {
                val cm = MerchantApplication.instance
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    ?: return true
                val network = cm.activeNetwork ?: return false
                cm.getNetworkCapabilities(network)
                    ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    ?: false
            } catch (_: Exception) {
                true
            }
        }
    }
}
