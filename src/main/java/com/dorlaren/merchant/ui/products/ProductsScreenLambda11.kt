package com.dorlaren.merchant.ui.products

import androidx.compose.runtime.Composer
import com.dorlaren.merchant.data.model.ProductListItem
import com.dorlaren.merchant.data.model.ProductVariant

/** Invokes productItemCardContent with the captured arguments. */
class ProductsScreenLambda11(
    val item: ProductListItem,
    val isSelected: Boolean,
    val isSelectMode: Boolean,
    val isEditable: Boolean,
    val selectedIds: Set<Long>,
    val thumbnailUrl: String?,
    val subtitle: String,
    val labelRes: Int?,
    val onClick: () -> Unit,
    val onLongClick: () -> Unit,
    val onSelectToggle: () -> Unit,
    val onAvailabilityChange: (Boolean) -> Unit,
    val onUpdateVariant: (Long, ProductVariant) -> Unit,
    val onDetailClick: (ProductListItem) -> Unit,
    val onPriceClick: (Long) -> Unit,
    val onDelete: () -> Unit,
    val titleRes: Int,
    val iconRes: Int
) : Function2<Composer, Int, Unit> {
    /**
     * Forwards every captured value in declaration order, then the Composer and Int it receives.
     * productItemCardContent's parameters must keep this order, because swapped neighbouring
     * Booleans or lambdas would still compile.
     */
    override fun invoke(p1: Composer, p2: Int) {
        return productItemCardContent(item, isSelected, isSelectMode, isEditable, selectedIds, thumbnailUrl, subtitle, labelRes, onClick, onLongClick, onSelectToggle, onAvailabilityChange, onUpdateVariant, onDetailClick, onPriceClick, onDelete, titleRes, iconRes, p1, p2)
    }
}
