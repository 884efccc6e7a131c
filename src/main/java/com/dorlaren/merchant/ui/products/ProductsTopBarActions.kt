/*
 * Renders the products screen's top bar actions, choosing between two layouts from
 * uiState.isSelectMode. Select mode shows only an exit text button; normal mode shows icon buttons
 * for categories, sections, entering select mode and refresh. Every click goes straight to a
 * caller-supplied callback, so no state is changed here. The RowScope receiver means it is placed
 * inside a Row, such as an app bar's actions slot.
 */
package com.dorlaren.merchant.ui.products

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.merchant.R
import com.dorlaren.merchant.ui.components.DorlarenIconButton

@Composable
internal fun RowScope.ProductsTopBarActions(
    uiState: ProductsUiState,
    onExitSelectMode: () -> Unit,
    onCategoriesClick: () -> Unit,
    onSectionsClick: () -> Unit,
    onEnterSelectMode: () -> Unit,
    onRefresh: () -> Unit,
) {
    // While select mode is on, categories, sections, refresh and the enter-select button are not
    // shown, so the exit button is the only action.
    if (uiState.isSelectMode) {
        TextButton(onClick = onExitSelectMode) { Text(stringResource(R.string.merchant_products_select_mode_exit)) }
    } else {
        // Each icon-only button gets its content description from a string resource, which gives
        // it an accessibility label.
        DorlarenIconButton(onClick = onCategoriesClick) {
            Icon(Icons.Default.Category, stringResource(R.string.merchant_categories_action))
        }
        DorlarenIconButton(onClick = onSectionsClick) {
            Icon(Icons.Default.GridView, stringResource(R.string.merchant_sections_action))
        }
        DorlarenIconButton(onClick = onEnterSelectMode) {
            Icon(Icons.Default.Checklist, stringResource(R.string.merchant_products_select_mode_enter))
        }
        DorlarenIconButton(onClick = onRefresh) {
            Icon(Icons.Default.Refresh, stringResource(R.string.products_refresh))
        }
    }
}
