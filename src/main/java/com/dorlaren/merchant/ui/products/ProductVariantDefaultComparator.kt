/*
 * Compares product variants by their is_default value alone.
 */
package com.dorlaren.merchant.ui.products

import com.dorlaren.merchant.data.model.ProductVariant

/** Orders default variants before non-default ones. */
class ProductVariantDefaultComparator : Comparator<ProductVariant> {
    /**
     * Swapped arguments reverse natural order, so the greater is_default value sorts first; equal
     * values give 0.
     */
    override fun compare(a: ProductVariant, b: ProductVariant): Int =
        compareValues(b.is_default, a.is_default)
}
