/*
 * Complaint message record; no field has a default, so decoding requires all six.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ComplaintMessageResponse(
    val id: String,
    val complaint_id: String,
    val author_role: String,
    val text: String,
    val visibility: String,
    val created_at: String
)
