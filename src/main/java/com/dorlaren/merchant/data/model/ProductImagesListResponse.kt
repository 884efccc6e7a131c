/*
 * Wraps a list of product images; a missing items key decodes to an empty list.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable data class ProductImagesListResponse(val items: List<ProductImage> = emptyList())
