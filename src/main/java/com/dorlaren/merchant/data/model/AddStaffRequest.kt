/*
 * Serializable request body carrying a new staff member's email and name.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AddStaffRequest(
    val email: String,
    val name: String
)
