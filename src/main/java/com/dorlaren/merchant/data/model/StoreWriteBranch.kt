/*
 * Serializable branch record whose snake_case property names become its serialized field names
 * unchanged.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StoreWriteBranch(
    val id: String = "",
    val town_id: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val landmark: String? = null,
    val phone: String? = null,
    val is_default: Boolean = true,
    val status: String = "active"
)
