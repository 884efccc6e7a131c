/*
 * A serializable key and label pair for one choice within a TemplateField.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TemplateFieldOption(
    val key: String = "",
    val label: String = ""
)
