/*
 * Holds one product list entry as a serializable data record, with its store, selling mode,
 * variants, images and availability as nested value types.
 */
package com.dorlaren.merchant.data.model

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

/**
 * Properties without defaults (id, name, status) must be present when decoding, or
 * kotlinx.serialization fails; any other key may be omitted and takes its default. Keys match the
 * snake_case property names as written, and timestamps stay raw strings, empty when absent.
 */
@Serializable
data class ProductListItem(
    val id: String,
    val store: ProductStoreBrief = ProductStoreBrief(),
    val category_id: String = "",
    val section_id: String? = null,
    val name: TranslatedText,
    val description: TranslatedText?   = null,
    val selling_mode: String= "per_item",
    val selling_unit: String? = null,
    val weight: ProductWeight? = null,
    val template_values: List<ProductTemplateValue> = emptyList(),
    val extra_specs: List<ExtraSpec> = emptyList(),
    val status: String,
    val variants: List<ProductVariant> = emptyList(),
    val option_groups: List<ProductOptionGroup> = emptyList(),
    val availability: ProductAvailability = ProductAvailability(),
    val images: List<ProductImage> = emptyList(),
    val max_images: Int = 0,
    val extra_spec_limits: ExtraSpecLimits = ExtraSpecLimits(),
    val fallback_image: ProductImage? = null,
    val first_published_at: String? = null,
    val created_at: String ="",
    val updated_at: String ="",
    val extra_spec_outcome: ExtraSpecOutcome = ExtraSpecOutcome(),
)
