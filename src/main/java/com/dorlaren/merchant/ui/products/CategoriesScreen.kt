/*
 * Shows a read-only list of categories, each with a product count, driven by the uiState flow of
 * CategoriesViewModel. The state is collected once, and one of three bodies is chosen from it: a
 * skeleton while loading, a centred error with a retry that calls load again, or a lazy list. The
 * list always starts with a notice item. It adds an empty-message item when rows is empty, then
 * one card per row keyed by category id. The only way out of the screen is the onBack callback in
 * the top bar.
 */
package com.dorlaren.merchant.ui.products

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.SkeletonList
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.R
import com.dorlaren.merchant.ui.components.BackNavigationIcon

/** The store type's categories with how many of the store's products each holds; read-only. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoriesScreen(
    viewModel: CategoriesViewModel,
    onBack: () -> Unit,
) {
    // collectAsState turns the view model's flow into Compose state, so any change to isLoading,
    // loadFailed, errorRes or rows recomposes the body below.
    val uiState by viewModel.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.merchant_categories_title)) },
                navigationIcon = { BackNavigationIcon(onBack) },
            )
        },
    ) { padding ->
        when {
            // The branches are checked in order: while isLoading is true the skeleton shows even
            // if loadFailed is also set, and the list appears only when neither flag is set.
            uiState.isLoading -> Column(Modifier.padding(padding)) { SkeletonList() }
            uiState.loadFailed -> Column(
                modifier = Modifier.fillMaxSize().padding(padding).padding(DorlarenSpacing.xxl),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // An errorRes carried by the state wins; when it is null, the generic categories
                // load error is shown.
                Text(
                    text = stringResource(uiState.errorRes ?: R.string.merchant_categories_load_error),
                    color = MaterialTheme.colorScheme.error,
                )
                Spacer(Modifier.padding(DorlarenSpacing.xs))
                // Retry calls load on the same view model; the minimum height keeps the button at
                // touch size.
                Button(onClick = viewModel::load, modifier = Modifier.heightIn(min = DorlarenSize.touch)) {
                    Text(stringResource(R.string.merchant_retry_button))
                }
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = DorlarenSpacing.lg),
                contentPadding = PaddingValues(top = DorlarenSpacing.sm, bottom = DorlarenSpacing.xxl),
                verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
            ) {
                // Categories come from the platform; the store cannot add one here.
                item {
                    Text(
                        text = stringResource(R.string.merchant_categories_operator_notice),
                        color = MaterialTheme.dorlarenColors.textMuted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // An empty list still keeps the notice item above it, so the empty message is
                // added as a second item rather than replacing the list.
                if (uiState.rows.isEmpty()) {
                    item { Text(stringResource(R.string.merchant_categories_empty)) }
                }
                // Keys come from category.id; LazyColumn requires unique keys, so two rows sharing
                // an id would fail at runtime.
                items(uiState.rows, key = { it.category.id }) { row ->
                    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = DorlarenSize.touch)
                                .padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.sm),
                            horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // weight(1f) gives the name all spare width and pushes the count to
                            // the row's end; the text comes from categoryLabel and passes through
                            // bidiIsolate before display.
                            Text(
                                text = bidiIsolate(categoryLabel(row.category)),
                                style = MaterialTheme.typography.titleMedium,
                                modifier = Modifier.weight(1f),
                            )
                            // The count is a format argument of a plain string resource, not a
                            // plural, so the same wording is used for every number.
                            Text(
                                text = stringResource(R.string.merchant_categories_product_count, row.productCount),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.dorlarenColors.textMuted,
                            )
                        }
                    }
                }
            }
        }
    }
}
