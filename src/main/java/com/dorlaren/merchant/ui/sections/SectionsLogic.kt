package com.dorlaren.merchant.ui.sections

import com.dorlaren.merchant.data.model.RenameSectionNameInput
import com.dorlaren.merchant.data.model.StoreSectionResponse
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * Pure transformations behind the sections screen: ordering by owner rank,
 * swaps for move up/down, section replacement after an update, removal, and
 * the cap check.
 *
 * Swaps operate on the owner-ranked list and return null when the swap would
 * walk off an end.
 */
internal object SectionsLogic {

    /** Sections in owner order (display_order ascending). */
    fun inOwnerOrder(sections: List<StoreSectionResponse>): List<StoreSectionResponse> =
        sections.sortedBy { it.display_order }

    /**
     * The full id list after moving [sectionId] one slot up in owner order, or
     * null when it is already first or not found.
     */
    fun idsAfterMovingUp(sections: List<StoreSectionResponse>, sectionId: String): List<String>? =
        idsAfterSwap(sections, sectionId, -1)

    /** Same as [idsAfterMovingUp] but one slot down; null on the last section. */
    fun idsAfterMovingDown(sections: List<StoreSectionResponse>, sectionId: String): List<String>? =
        idsAfterSwap(sections, sectionId, +1)

    private fun idsAfterSwap(
        sections: List<StoreSectionResponse>,
        sectionId: String,
        offset: Int,
    ): List<String>? {
        // Swapping within the owner-ranked list keeps every other section's relative order, and
        // the result lists every id, not only the two moved. For example, [a, b, c] with c moved
        // up gives [a, c, b].
        val ids = inOwnerOrder(sections).map { it.id }.toMutableList()
        val i = ids.indexOf(sectionId)
        val j = i + offset
        // The i < 0 test must stay: an unknown id gives i = -1, and with offset +1 that makes j =
        // 0, which would otherwise pass.
        if (i < 0 || j < 0 || j > ids.lastIndex) return null
        val tmp = ids[j]
        ids[j] = ids[i]
        ids[i] = tmp
        return ids
    }

    /**
     * Typed name fields -> rename body. Hebrew becomes an explicit JSON null
     * when the section had one and the field was cleared; a section that never
     * had Hebrew leaves `name_he` unset.
     */
    fun renameInput(nameAr: String, nameHe: String, hadHebrew: Boolean): RenameSectionNameInput {
        // Trimming makes a whitespace-only entry count as cleared, in line with the blank check in
        // hasHebrew.
        val he = nameHe.trim()
        return RenameSectionNameInput(
            ar = nameAr.trim(),
            he = when {
                he.isNotEmpty() -> JsonPrimitive(he)
                // JsonNull is an explicit null in the body, which differs from a Kotlin null that
                // leaves name_he unset.
                hadHebrew -> JsonNull
                else -> null
            },
        )
    }

    /** Replaces the section with the same id, keeping list position. */
    fun withSection(
        sections: List<StoreSectionResponse>,
        section: StoreSectionResponse,
    ): List<StoreSectionResponse> =
        sections.map { if (it.id == section.id) section else it }

    /** Drops [sectionId] and compacts display_order (1-based, still owner-ranked). */
    fun withoutSection(
        sections: List<StoreSectionResponse>,
        sectionId: String,
    ): List<StoreSectionResponse> =
        inOwnerOrder(sections)
            .filterNot { it.id == sectionId }
            .mapIndexed { index, section -> section.copy(display_order = index + 1) }

    /**
     * A blank stored name counts as having no Hebrew.
     */
    fun hasHebrew(section: StoreSectionResponse): Boolean =
        !section.names.he.isNullOrBlank()

    /** True at the cap. A non-positive [max] never blocks. */
    fun isAtCap(count: Int, max: Int): Boolean = max > 0 && count >= max
}
