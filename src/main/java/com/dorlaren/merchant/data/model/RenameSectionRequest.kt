/*
 * Serializable request body whose single field holds a new name as a RenameSectionNameInput.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RenameSectionRequest(
    val name: RenameSectionNameInput,
)
