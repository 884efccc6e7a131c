/*
 * Serializable request body whose only field is a TranslatedNameInput name for a new section.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateSectionRequest(
    val name: TranslatedNameInput,
)
