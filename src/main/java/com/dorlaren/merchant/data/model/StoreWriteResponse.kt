/*
 * Holds a store record returned after a write, decoded with kotlinx.serialization and nesting
 * store type, branch and image models.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Only id and status have no default, so decoding fails when either is missing; any other absent
 * field takes its default, such as true for both accepts_pickup and accepts_delivery.
 */
@Serializable
data class StoreWriteResponse(
    val id: String,
    val region_id: String = "",
    val merchant_id: String = "",
    val store_type: StoreTypeBrief = StoreTypeBrief(),
    val name: String = "",
    val short_description: String? = null,
    val status: String,
    val pause_reason: String? = null,
    val expected_return_at: String? = null,
    val suspension_reason: String? = null,
    val accepts_pickup: Boolean = true,
    val accepts_delivery: Boolean = true,
    val minimum_order_minor: Int? = null,
    val currency: String = "",
    val branch: StoreWriteBranch = StoreWriteBranch(),
    val logo: ProductImage? = null,
    val cover: ProductImage? = null,
    val first_published_at: String? = null,
    val created_at: String = "",
    val updated_at: String = "",
)
