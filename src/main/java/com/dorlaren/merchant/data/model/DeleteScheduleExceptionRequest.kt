/*
 * Serializable body with one optional reason; a missing key decodes to null.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DeleteScheduleExceptionRequest(
    val reason: String? = null,
)
