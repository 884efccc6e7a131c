/*
 * Holds one page of complaints with its paging info, both defaulting when absent.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ComplaintsListResponse(
    val items: List<ComplaintResponse> = emptyList(),
    val page: ComplaintPageInfo = ComplaintPageInfo(),
)
