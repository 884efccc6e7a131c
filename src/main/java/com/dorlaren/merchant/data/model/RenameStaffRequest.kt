/*
 * Serializable request body carrying one new name as a plain String.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RenameStaffRequest(
    val name: String,
)
