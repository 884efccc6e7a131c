/*
 * Serializable staff member record with an activity flag derived from its status.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StaffMemberResponse(
    val id: String,
    val email: String,
    val name: String? = null,
    val status: String,
    val created_at: String,
) {
    /**
     * Exact, case-sensitive match; every other status counts as inactive.
     */
    val isActive: Boolean get() = status == STAFF_STATUS_ACTIVE
}
