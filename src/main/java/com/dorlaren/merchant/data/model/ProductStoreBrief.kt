/*
 * Serializable short summary of a store: an id, a translated name and a status, each with a
 * default so missing fields still decode.
 */
package com.dorlaren.merchant.data.model

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

@Serializable
data class ProductStoreBrief(
    val id: String = "",
    val name: TranslatedText = TranslatedText(),
    val status: String = ""
)
