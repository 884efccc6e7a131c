package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Backend definition for a store-type-specific item template.
 */
@Serializable
data class TypeTemplateResponse(
    val store_type_id: String = "",
    val version: Int = 0,
    val selling_modes: List<String> = listOf("per_item"),
    val weight: TemplateWeight? = null,
    val allows_item_note: Boolean = false,
    val fields: List<TemplateField> = emptyList(),
)
