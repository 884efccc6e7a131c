/*
 * Serializable data holder for product creation, whose snake_case property names are used as the
 * serialized keys exactly as written.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

/**
 * Only category_id, selling_mode and name have no default, so decoding fails without them, while
 * any other missing key becomes null or an empty list.
 */
@Serializable
data class CreateProductRequest(
    val category_id: String,
    val section_id: String? = null,
    val selling_mode: String,
    val selling_unit: String? = null,
    val name: TranslatedNameInput,
    val description: TranslatedNameInput? = null,
    val field_values: List<FieldValueInput> = emptyList(),
    val extra_specs: List<ExtraSpec>? = null,
    val option_groups: List<OptionGroupInput> = emptyList(),
    val variants: List<VariantInput> = emptyList()
)
