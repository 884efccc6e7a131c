/*
 * Serializable sign-in payload of email, code and request id, with an optional device label and
 * terms-accepted flag.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MerchantSigninRequest(
    val email: String,
    val code: String,
    val request_id: String,
    val device_label: String? = null,
    val terms_accepted: Boolean? = null,
)
