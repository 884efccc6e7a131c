package com.dorlaren.merchant.ui.products

import com.dorlaren.merchant.data.model.ProductListItem
import com.dorlaren.merchant.data.repository.MerchantRepository

/**
 * Wraps the repository publish call in the same suspend shape runProductActionBody takes as its
 * action.
 */
private class PublishProductAction(
    private val repository: MerchantRepository,
) : suspend (String) -> Result<ProductListItem> {
    override suspend fun invoke(productId: String): Result<ProductListItem> =
        repository.publishProduct(productId)
}
