package com.dorlaren.merchant.data.remote

import com.dorlaren.core.network.ApiErrorDetails
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.merchant.R
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Error code for an order that was already accepted; `accepted_by` may be absent. */
internal const val ORDER_ALREADY_ACCEPTED_CODE = "order_already_accepted"

/** Trimmed name from `accepted_by.name`, or null when missing or blank. */
internal fun ApiErrorDetails.acceptedByName(): String? {
    // JsonNull is filtered before jsonObject, which it would fail, and before jsonPrimitive because
    // its content reads as "null" and would pass as a name.
    val name = envelope["accepted_by"]?.takeUnless { it is JsonNull }?.jsonObject?.get("name")
        ?.takeUnless { it is JsonNull }
        ?.jsonPrimitive?.content?.trim()
    // A name that is blank after trimming is returned as null, the same as a missing one.
    return name?.takeIf { it.isNotEmpty() }
}

/**
 * The merchant app's generic mutation fallback: a dedicated message when the
 * request failed because the device is offline, otherwise the generic error.
 */
internal fun apiErrorFallbackRes(error: Throwable): Int =
    if (ApiErrorMessage.isOffline(error)) R.string.merchant_offline_refusal
    else R.string.merchant_error_generic
