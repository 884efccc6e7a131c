/*
 * Serializable name pair where ar is required and he may be omitted.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Decoding fails without ar, which has no default; a missing he becomes null.
 */
@Serializable
data class TranslatedNameInput(
    val ar: String,
    val he: String? = null,
)
