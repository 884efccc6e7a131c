package com.dorlaren.core.geo

import kotlinx.serialization.Serializable

/**
 * A server text resolved to one language: [value] in [language] (the requested language, or the
 * Arabic fallback when that has no text). Wire shape `{"value":"…","language":"ar"}`.
 */
@Serializable
data class TranslatedText(
    val value: String = "",
    val language: String? = null,
)
