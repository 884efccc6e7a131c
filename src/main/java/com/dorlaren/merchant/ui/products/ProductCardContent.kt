/*
 * Draws one product in the products list: a clickable header row, followed by a ProductVariantRow
 * for each variant. The header holds an optional selection icon, the thumbnail, the name, the
 * subtitle, a status label and an availability switch. Everything shown is read from the item and
 * the shared ProductsUiState. Every user action goes straight out through the callback fields, so
 * the class keeps no state of its own. Per-variant editing and pending flags are worked out by
 * comparing ids in uiState with each variant's id.
 */
package com.dorlaren.merchant.ui.products

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.ProductListItem
import com.dorlaren.merchant.ui.components.DorlarenSwitch

/** The product card: the product row, then one ProductVariantRow per variant, default first. */
internal class ProductCardContent(
    val item: ProductListItem,
    val isSelected: Boolean,
    val isSelectMode: Boolean,
    val uiState: ProductsUiState,
    val thumbnailUrl: String?,
    val subtitle: String?,
    val onClick: () -> Unit,
    val onSelectToggle: () -> Unit,
    val onAvailabilityChange: () -> Unit,
    val onToggleVariantAvailability: (String) -> Unit,
    val onStartEditingPrice: (String, Int?) -> Unit,
    val onPriceInputChange: (String) -> Unit,
    val onConfirmPriceEdit: (String) -> Unit,
    val onCancelPriceEdit: () -> Unit,
) {
    /**
     * As an invoke operator, the instance is called like a composable function: the caller builds
     * it with data and callbacks, then invokes it inside a composition.
     */
    @Composable
    operator fun invoke() {
        // The localized name is read once and reused for the title and for the switch's content
        // description.
        val name = item.name.value
        // In select mode a tap on the row selects the product instead of opening it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = if (isSelectMode) onSelectToggle else onClick)
                .padding(DorlarenSpacing.sm),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        ) {
            // The selection icon only appears in select mode, placed before the thumbnail.
            if (isSelectMode) SelectionIcon(isSelected)
            ProductThumbnail(thumbnailUrl)
            Column(modifier = Modifier.weight(1f)) {
                Text(name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                // Only the three listed status strings get their own label and colour; "draft" and
                // any other value, such as an unknown new status, fall to the draft label in muted
                // text.
                val (statusRes, fg) = when (item.status) {
                    "published" -> R.string.merchant_product_status_published to MaterialTheme.dorlarenColors.successText
                    "hidden" -> R.string.merchant_product_status_hidden to MaterialTheme.dorlarenColors.warningText
                    "deleted" -> R.string.merchant_product_status_deleted to MaterialTheme.dorlarenColors.dangerText
                    else -> R.string.merchant_product_status_draft to MaterialTheme.dorlarenColors.textMuted
                }
                StatusLabel(statusRes, fg)
            }
            // While this product's id is in pendingProductAvailabilityIds, a spinner replaces the
            // switch, so no second toggle can be sent until the id leaves the set.
            if (item.id in uiState.pendingProductAvailabilityIds) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp))
            } else {
                // The new checked value is dropped, because onAvailabilityChange takes no
                // argument; the caller must work out the new availability itself.
                DorlarenSwitch(
                    item.availability.is_available,
                    onCheckedChange = { onAvailabilityChange() },
                    contentDescription = stringResource(R.string.merchant_product_availability_toggle_name, name),
                )
            }
        }
        // Every row gets the same editingPriceInput and priceErrorRes; only the row whose id
        // equals editingVariantId is told it is editing. The label joins the combination values
        // with " / ", so Red and L give "Red / L". An empty combination falls back to the default
        // variant label.
        item.variants.sortedWith(ProductVariantDefaultComparator()).forEach { variant ->
            ProductVariantRow(
                isEditing = uiState.editingVariantId == variant.id,
                editingPriceInput = uiState.editingPriceInput,
                variant = variant,
                editingPriceErrorRes = uiState.priceErrorRes,
                onPriceInputChange = onPriceInputChange,
                onConfirmPriceEdit = onConfirmPriceEdit,
                onCancelPriceEdit = onCancelPriceEdit,
                onStartEditingPrice = onStartEditingPrice,
                pendingVariantIds = uiState.pendingVariantAvailabilityIds,
                onToggleVariantAvailability = onToggleVariantAvailability,
                variantLabel = variant.combination.joinToString(" / ") { it.value }
                    .ifEmpty { stringResource(R.string.merchant_product_default_variant_label) },
            )
        }
    }
}
