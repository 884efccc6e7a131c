package com.dorlaren.core.geo

import java.text.Collator
import java.util.Locale

/**
 * A town catalog for pickers: [entries] grouped by governorate and searched by folded name.
 *
 * Governorates are ordered by their sort order, then by name; towns without a governorate form
 * the last, headingless group. Towns within a group are ordered by name. Names are compared in
 * the collation of [languageTag].
 */
class TownList(entries: List<TownEntry>, languageTag: String) {
    /** Every town, in the order given. */
    val towns: List<TownEntry> = entries

    private val collator = Collator.getInstance(Locale.forLanguageTag(languageTag))

    private val foldedNames: Map<TownEntry, String> = entries.associateWith { foldForSearch(it.name) }

    private val groups: List<TownGroup> = entries
        .groupBy { it.governorateId }
        .map { (governorateId, towns) ->
            TownGroup(
                governorateId = governorateId,
                headingless = governorateId == null,
                towns = towns.sortedWith(compareBy(collator) { it.name }),
            )
        }
        .sortedWith(
            compareBy<TownGroup> { it.headingless }
                .thenBy { group -> group.towns.first().governorate?.sort_order ?: Int.MAX_VALUE }
                .thenBy(collator) { group -> group.towns.first().governorateName.orEmpty() },
        )

    /** Folded names borne by towns of more than one governorate. */
    private val sharedNames: Set<String> = entries
        .groupBy { foldedNames.getValue(it) }
        .filterValues { sameName -> sameName.mapTo(HashSet()) { it.governorateId }.size > 1 }
        .keys

    /**
     * The groups holding towns whose folded name contains the folded [query], each with only those
     * towns. A query that folds to empty matches every town.
     */
    fun groupsMatching(query: String): List<TownGroup> {
        val folded = foldForSearch(query)
        if (folded.isEmpty()) return groups
        return groups.mapNotNull { group ->
            val matches = group.towns.filter { foldedNames.getValue(it).contains(folded) }
            if (matches.isEmpty()) null else group.copy(towns = matches)
        }
    }

    /** Whether a town in another governorate bears the same (folded) name as [entry]. */
    fun isShared(entry: TownEntry): Boolean = (foldedNames[entry] ?: foldForSearch(entry.name)) in sharedNames
}
