/*
 * Renders the merchant product list from the view model's uiState and sends every user action back
 * to ProductsViewModel or to the caller's navigation callbacks. ProductsScreen chooses between a
 * loading skeleton, a full-screen load error and ProductsList, and shows one-off messages in a
 * snackbar. ProductsList puts the search field, the filter chips, the selection bar, the empty
 * states and one card per filtered product in a single LazyColumn. Everything reads the same
 * uiState snapshot, so each composable stays in step with the others. Some helpers, such as
 * ProductCardContent and the filter chips, return composable functions that are invoked on the
 * spot.
 */
package com.dorlaren.merchant.ui.products

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.SkeletonList
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.ProductListItem
import com.dorlaren.merchant.ui.components.ErrorSupportingText

/**
 * Navigation goes out through the four click callbacks, while list, filter, selection and price
 * actions go straight to the view model through method references.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductsScreen(
    viewModel: ProductsViewModel,
    onProductClick: (String) -> Unit,
    onNewProductClick: () -> Unit,
    onCategoriesClick: () -> Unit,
    onSectionsClick: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // The context resolves string resources inside the coroutine below, where the composable
    // stringResource cannot be called.
    val context = LocalContext.current
    // A failed load with nothing to show fills the screen with the error and a retry instead.
    val loadFailed = uiState.products.isEmpty() && (uiState.errorMessage != null || uiState.errorRes != null)

    // One message per pass: errorMessage, then errorRes, then successRes; cleared once seen.
    LaunchedEffect(uiState.errorMessage, uiState.errorRes, uiState.successRes) {
        // If errorRes and successRes are both set, only the errorRes text is shown in this pass.
        val message = uiState.errorMessage
            ?: uiState.errorRes?.let { context.getString(it) }
            ?: uiState.successRes?.let { context.getString(it) }
        // showSnackbar suspends until the snackbar is dismissed, so clearMessages runs only after
        // that. If a key changes sooner, the effect restarts and the old coroutine is cancelled
        // before it clears anything. When loadFailed is true, the message is left in place for the
        // full-screen error.
        if (message != null && !loadFailed) {
            snackbarHostState.showSnackbar(message)
            viewModel.clearMessages()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.merchant_products_title)) },
                actions = {
                    ProductsTopBarActions(
                        uiState = uiState,
                        onExitSelectMode = viewModel::exitSelectMode,
                        onCategoriesClick = onCategoriesClick,
                        onSectionsClick = onSectionsClick,
                        onEnterSelectMode = viewModel::enterSelectMode,
                        onRefresh = viewModel::loadProducts,
                    )
                },
            )
        },
        floatingActionButton = {
            if (!uiState.isSelectMode) {
                // The new-product button is hidden while select mode is on.
                ExtendedFloatingActionButton(
                    onClick = onNewProductClick,
                    icon = { Icon(Icons.Default.Add, null) },
                    text = { Text(stringResource(R.string.merchant_new_product_button)) },
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Branch order matters: an empty list that is still loading shows the skeleton even if
            // an error is set. Once there are products, the list stays on screen and errors go
            // only to the snackbar.
            when {
                uiState.isLoading && uiState.products.isEmpty() -> SkeletonList()
                loadFailed -> Column(
                    modifier = Modifier.fillMaxSize().padding(DorlarenSpacing.lg),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // A raw errorMessage is shown as it is. When only errorRes is set, the generic
                    // load-error text is shown instead.
                    Text(uiState.errorMessage ?: stringResource(R.string.merchant_products_load_error))
                    // Retry and the top bar's refresh both call loadProducts.
                    Button(onClick = viewModel::loadProducts) { Text(stringResource(R.string.merchant_retry_button)) }
                }
                else -> ProductsList(uiState, viewModel, onProductClick)
            }
        }
    }
}

@Composable
private fun ProductsList(
    uiState: ProductsUiState,
    viewModel: ProductsViewModel,
    onProductClick: (String) -> Unit,
) {
    // The cards show filteredProducts, while uiState.products is checked below to tell an empty
    // catalogue apart from a filter that matches nothing.
    val products = uiState.filteredProducts
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = DorlarenSpacing.lg),
        contentPadding = PaddingValues(top = DorlarenSpacing.sm, bottom = DorlarenSpacing.xxl * 3),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
    ) {
        // The search field and the chips are the first list item, so they scroll away with the
        // cards.
        item {
            ProductsSearchAndFilters(
                uiState = uiState,
                onSearchQueryChange = viewModel::updateSearchQuery,
                onCategoryFilterChange = viewModel::updateCategoryFilter,
                onToggleUnavailableFilter = viewModel::toggleUnavailableFilter,
                onToggleNoImageFilter = viewModel::toggleNoImageFilter,
                onToggleNoPriceFilter = viewModel::toggleNoPriceFilter,
            )
        }
        if (uiState.isSelectMode) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        stringResource(R.string.merchant_products_selected_count, uiState.selectedProductIds.size),
                        modifier = Modifier.weight(1f),
                    )
                    if (uiState.isBulkApplying) CircularProgressIndicator(modifier = Modifier.size(20.dp))
                    BulkAvailableButton(onBulkSetAvailability = viewModel::bulkSetAvailability, uiState = uiState)
                    BulkUnavailableButton(onBulkSetAvailability = viewModel::bulkSetAvailability, uiState = uiState)
                }
            }
        }
        when {
            // With no products at all, only the empty text is shown. With, say, 12 products and a
            // filter that matches none, the filter-empty text and a clear-filters button are shown
            // instead.
            uiState.products.isEmpty() -> item { Text(stringResource(R.string.merchant_products_empty)) }
            products.isEmpty() -> item {
                Column {
                    Text(stringResource(R.string.merchant_products_filter_empty_results))
                    TextButton(onClick = viewModel::clearFilters) {
                        Text(stringResource(R.string.merchant_history_clear_filters))
                    }
                }
            }
        }
        // Keying by id keeps each card's item state with its product when filtering changes the
        // order. LazyColumn requires keys to be unique, so a repeated id fails.
        items(products, key = { it.id }) { product ->
            DorlarenCard(modifier = Modifier.fillMaxWidth()) {
                // Variant, availability and confirm callbacks get the product id bound here, so
                // the card supplies only the variant id. The start, input and cancel price
                // callbacks need no product id and are passed directly.
                ProductCardContent(
                    item = product,
                    isSelected = product.id in uiState.selectedProductIds,
                    isSelectMode = uiState.isSelectMode,
                    uiState = uiState,
                    thumbnailUrl = productThumbnailUrl(product),
                    subtitle = uiState.categories.firstOrNull { it.id == product.category_id }?.let { categoryLabel(it) },
                    onClick = { onProductClick(product.id) },
                    onSelectToggle = { viewModel.toggleProductSelected(product.id) },
                    onAvailabilityChange = { viewModel.toggleProductAvailability(product.id) },
                    onToggleVariantAvailability = { viewModel.toggleVariantAvailability(product.id, it) },
                    onStartEditingPrice = viewModel::startEditingPrice,
                    onPriceInputChange = viewModel::updatePriceInput,
                    onConfirmPriceEdit = { viewModel.confirmPriceEdit(product.id, it) },
                    onCancelPriceEdit = viewModel::cancelEditingPrice,
                )()
            }
        }
    }
}

/** The primary image (else the first, else the fallback image), at its thumbnail rendition. */
private fun productThumbnailUrl(product: ProductListItem): String? {
    // For images [A, B(primary)] the result is B, and for [A, B] it is A. With no images,
    // fallback_image is used, and if that is null too the URL is null.
    val image = product.images.firstOrNull { it.is_primary } ?: product.images.firstOrNull() ?: product.fallback_image
    val renditions = image?.renditions.orEmpty()
    // The "thumbnail" rendition is used when one exists, else the first rendition. An image with
    // no renditions gives null.
    return (renditions.firstOrNull { it.purpose == "thumbnail" } ?: renditions.firstOrNull())?.url
}

@Composable
private fun ProductsSearchAndFilters(
    uiState: ProductsUiState,
    onSearchQueryChange: (String) -> Unit,
    onCategoryFilterChange: (String?) -> Unit,
    onToggleUnavailableFilter: () -> Unit,
    onToggleNoImageFilter: () -> Unit,
    onToggleNoPriceFilter: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
        // Every keystroke goes to updateSearchQuery, and the field shows whatever filter.query
        // holds afterwards.
        OutlinedTextField(
            value = uiState.filter.query,
            onValueChange = onSearchQueryChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(stringResource(R.string.merchant_products_search_placeholder)) },
            leadingIcon = { Icon(Icons.Default.Search, null) },
            singleLine = true,
        )
        LazyRow(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
            // Each chip helper returns a function that is called with this LazyItemScope.
            item { CategoryFilterChip(uiState, onCategoryFilterChange)(this) }
            item { UnavailableFilterChip(uiState, onToggleUnavailableFilter)(this) }
            item { NoImageFilterChip(uiState, onToggleNoImageFilter)(this) }
            item { NoPriceFilterChip(uiState, onToggleNoPriceFilter)(this) }
        }
    }
}

/** The chosen category's label, or the chip's name while no category is chosen. */
@Composable
internal fun CategoryFilterLabel(uiState: ProductsUiState) {
    // A null categoryId, or one that is not in categories, falls back to the chip's own name.
    val category = uiState.categories.firstOrNull { it.id == uiState.filter.categoryId }
    Text(category?.let { categoryLabel(it) } ?: stringResource(R.string.merchant_products_filter_category))
}

@Composable
internal fun CategoryFilterMenu(
    onCategoryFilterChange: (String?) -> Unit,
    uiState: ProductsUiState,
    categoryMenuExpanded: MutableState<Boolean>,
) {
    // A null id clears the category filter.
    DropdownMenuItem(
        text = { Text(stringResource(R.string.merchant_products_filter_all_categories)) },
        onClick = {
            onCategoryFilterChange(null)
            categoryMenuExpanded.value = false
        },
    )
    // One item per category, in the order of uiState.categories. Each item closes the menu by
    // writing the expanded state that the caller owns.
    uiState.categories.forEach { category ->
        DropdownMenuItem(
            text = { Text(categoryLabel(category)) },
            onClick = {
                onCategoryFilterChange(category.id)
                categoryMenuExpanded.value = false
            },
        )
    }
}

/** The price field of a variant being edited, with its save and cancel buttons. */
@Composable
internal fun InlinePriceEditor(
    value: String,
    currency: String?,
    errorRes: Int?,
    onValueChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    // A non-null error replaces the optional-price hint with the error text and marks the field as
    // an error.
    val error = errorRes?.let { stringResource(it) }
    Column {
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.merchant_price_edit_label)) },
            placeholder = { Text(stringResource(R.string.merchant_price_input_placeholder)) },
            suffix = currency?.takeIf { it.isNotBlank() }?.let { { Text(it) } },
            supportingText = { if (error != null) ErrorSupportingText(error) else Text(stringResource(R.string.merchant_price_optional_hint)) },
            isError = error != null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        // Cancel and save sit at the right end, with cancel first.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onCancel) { Text(stringResource(R.string.merchant_price_edit_cancel)) }
            // Confirm sends no text. The caller must use the input it received through
            // onValueChange.
            Button(onClick = onConfirm) { Text(stringResource(R.string.merchant_price_edit_confirm)) }
        }
    }
}
