/*
 * Serializable request body for a schedule exception; by default it sets fully_closed to true and
 * leaves the opening hours and both reasons null.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateScheduleExceptionRequest(
    val starts_at: String,
    val ends_at: String,
    val fully_closed: Boolean = true,
    val opens_at: String? = null,
    val closes_at: String? = null,
    val reason: TranslatedNameInput? = null,
    val operator_reason: String? = null,
)
