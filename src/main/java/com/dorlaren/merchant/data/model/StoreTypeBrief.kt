/*
 * Serializable id, key and name of a store type, each defaulting to empty.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StoreTypeBrief(
    val id: String = "",
    val key: String = "",
    val name: String = ""
)
