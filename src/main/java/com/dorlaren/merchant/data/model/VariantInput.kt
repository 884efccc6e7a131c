/*
 * Serializable variant input whose omitted fields decode to defaults: null id and amounts, empty
 * combination, available true, not default.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VariantInput(
    val id: String? = null,
    val combination: List<VariantCombinationEntryInput> = emptyList(),
    val is_default: Boolean = false,
    val amount_minor: Int? = null,
    val compare_at_minor: Int? = null,
    val is_available: Boolean = true,
)
