/*
 * Serializable payload with a required ar string and an optional he field that can hold any JSON
 * value.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class RenameSectionNameInput(
    val ar: String,
    val he: JsonElement? = null,
)
