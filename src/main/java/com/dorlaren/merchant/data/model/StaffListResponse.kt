/*
 * Models a serializable response carrying a list of staff members.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * A missing items field decodes to an empty list.
 */
@Serializable
data class StaffListResponse(
    val items: List<StaffMemberResponse> = emptyList()
)
