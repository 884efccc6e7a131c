package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Partial product update; fields left null keep their default and are
 * not encoded unless defaults are encoded.
 */
@Serializable
data class PatchProductRequest(
    val category_id: String? = null,
    val section_id: JsonElement? = null,
    val selling_mode: String? = null,
    val selling_unit: String? = null,
    val name: TranslatedNameInput? = null,
    val description: TranslatedNameInput? = null,
    val field_values: List<FieldValueInput>? = null,
    val extra_specs: List<ExtraSpec>? = null,
    val option_groups: List<OptionGroupInput>? = null,
    val variants: List<VariantInput>? = null
)
