package com.dorlaren.core.geo

/** A town as listed in a picker: its id, display name and governorate (if known). */
data class TownEntry(
    val id: String,
    val name: String,
    val governorate: GovernorateSummary? = null,
) {
    val governorateId: String? get() = governorate?.id

    /** The governorate's display name; null when unknown or blank. */
    val governorateName: String? get() = governorate?.name?.value?.takeIf { it.isNotBlank() }
}

/**
 * The towns of one governorate, in display order. [headingless] is the group of towns without a
 * governorate, listed without a section header.
 */
data class TownGroup(
    val governorateId: String?,
    val headingless: Boolean,
    val towns: List<TownEntry>,
)
