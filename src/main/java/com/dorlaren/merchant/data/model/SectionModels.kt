package com.dorlaren.merchant.data.model

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * Wire encoding for a product's section assignment: a cleared section serializes to an
 * explicit JSON `null` rather than being dropped, so the field can express "clear".
 */
fun sectionIdField(sectionId: String?): JsonElement =
    sectionId?.let { JsonPrimitive(it) } ?: JsonNull

/**
 * The `section_id` entry for a patch, diffed against the product's current assignment:
 * returns null (field omitted) when [chosen] equals [saved], otherwise the choice —
 * including an explicit JSON null to clear.
 */
fun sectionIdForPatch(chosen: String?, saved: String?): JsonElement? =
    if (chosen == saved) null else sectionIdField(chosen)
