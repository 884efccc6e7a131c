/*
 * Describes one template field as a serializable record whose choices are TemplateFieldOption
 * entries.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding can omit any key and still yield an optional text
 * field.
 */
@Serializable
data class TemplateField(
    val key: String = "",
    val label: String = "",
    val value_type: String = "text",
    val required: Boolean = false,
    val generates_variants: Boolean = false,
    val accepts_priced_options: Boolean = false,
    val unit: String? = null,
    val options: List<TemplateFieldOption> = emptyList()
)
