package com.dorlaren.merchant.data.model

/**
 * The section part of a product save: [Absent] leaves `section_id` out of the body, [Set] sends
 * it, a null id as an explicit JSON null that clears the section.
 */
sealed class SectionPatch {
    object Absent : SectionPatch()

    data class Set(val sectionId: String?) : SectionPatch()
}
