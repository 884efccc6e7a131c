/*
 * Loads the store's product categories into uiState as soon as the view model is created, and load
 * can be called again to retry. It fetches in order: the store type id, then the categories for
 * that type, then the store's products for per-category counts. A failure in either of the first
 * two steps ends loading with an error message and leaves any previous rows in place. A failed
 * product fetch only leaves every count at zero.
 */
package com.dorlaren.merchant.ui.products

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CategoriesViewModel(
    private val repository: MerchantRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(CategoriesUiState())
    val uiState: StateFlow<CategoriesUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // This clears an earlier failure at the start of a retry; rows keep their old value
            // until the new load succeeds.
            _uiState.update { it.copy(isLoading = true, loadFailed = false, errorRes = null) }

            // getOrNull drops the failure cause, so this case always shows the generic categories
            // load error.
            val storeTypeId = repository.getStoreTypeId().getOrNull()
            if (storeTypeId == null) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        loadFailed = true,
                        errorRes = R.string.merchant_categories_load_error,
                    )
                }
                return@launch
            }

            // The getOrElse lambda returns from launch, so past this point categories is the
            // fetched list.
            val categories = repository.getProductCategories(storeTypeId).getOrElse { error ->
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        loadFailed = true,
                        errorRes = apiErrorFallbackRes(error),
                    )
                }
                return@launch
            }
            // Products are optional here; any failure gives an empty list and zero counts.
            val products = repository.getStoreProducts().getOrNull()?.items.orEmpty()
            // For example, products with category ids 3, 3 and 5 give {3=2, 5=1}.
            val counts = products.groupingBy { it.category_id }.eachCount()

            // Categories without a sector come first, sorted by display order;
            // sector categories follow only when they have products.
            val ordered = categories.partition { it.sector_name != null }
                .let { (withSector, withoutSector) ->
                    withoutSector.sortedBy { it.display_order } +
                        withSector.filter { (counts[it.id] ?: 0) > 0 }
                }
                .map { category ->
                    CategoryRow(
                        category = category,
                        productCount = counts[category.id] ?: 0,
                    )
                }

            // Sector categories keep the order the repository returned; only the categories
            // without a sector are sorted.
            _uiState.update {
                it.copy(
                    rows = ordered,
                    isLoading = false,
                )
            }
        }
    }
}
