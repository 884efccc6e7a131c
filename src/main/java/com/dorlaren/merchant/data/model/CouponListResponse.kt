/*
 * Coupon list wrapper; a missing items field decodes as an empty list.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CouponListResponse(
    val items: List<CouponResponse> = emptyList(),
)
