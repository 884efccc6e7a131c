/*
 * Tests TownList grouping, search matching and shared-name detection, plus foldForSearch on its
 * own. The shared fixture holds seven towns. Three governorates have sort values 2, 1 and null,
 * and one town has no governorate. Acre appears under two governorates and Zarqa appears twice
 * under one.
 */
package com.dorlaren.core.geo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TownListTest {
    /**
     * The name is wrapped in TranslatedText, and sort may be null.
     */
    private fun gov(id: String, name: String, sort: Int?) = GovernorateSummary(id, TranslatedText(name), sort)

    private val north = gov("n", "North", 2)
    private val south = gov("s", "South", 1)
    private val east = gov("e", "East", null)
    private val list = TownList(
        listOf(
            TownEntry("1", "Zarqa", north),
            TownEntry("2", "Acre", north),
            TownEntry("3", "Beersheba", south),
            TownEntry("4", "Lonely", null),
            TownEntry("5", "Acre", south),
            TownEntry("6", "Dome", east),
            TownEntry("7", "Zarqa", north),
        ),
        "en",
    )

    @Test
    fun groupsFollowSortOrderWithTownsByNameAndUngroupedLast() {
        val groups = list.groupsMatching("")
        // South (sort 1) comes before North (sort 2). East, with a null sort, follows them, and
        // the group of towns with no governorate is last.
        assertEquals(listOf("s", "n", "e", null), groups.map { it.governorateId })
        assertEquals(listOf(false, false, false, true), groups.map { it.headingless })
        // Inside North, Acre (2) comes before the two Zarqa entries, and those keep their input
        // order, 1 then 7.
        assertEquals(listOf("2", "1", "7"), groups[1].towns.map { it.id })
        assertEquals(7, list.towns.size)
    }

    @Test
    fun searchFoldsBothSidesAndDropsEmptyGroups() {
        assertEquals(list.groupsMatching(""), list.groupsMatching("   "))
        // The query is trimmed and its case and accent are folded, so it matches "Acre" in both
        // South and North, still in sort order.
        val acre = list.groupsMatching(" ÁCRE ")
        assertEquals(listOf("s", "n"), acre.map { it.governorateId })
        assertEquals(listOf("5", "2"), acre.flatMap { it.towns }.map { it.id })
        // A query with no match gives no groups at all, not groups with empty town lists.
        assertTrue(list.groupsMatching("jerusalem").isEmpty())

        val arabic = TownList(listOf(TownEntry("a", "أُمّ الفَحْم"), TownEntry("b", "الطيبة")), "ar")
        // These towns have no governorate. The queries drop the vowel marks and write ه for ة, yet
        // they still match.
        assertEquals(listOf("a"), arabic.groupsMatching("ام الفحم").flatMap { it.towns }.map { it.id })
        assertEquals(listOf("b"), arabic.groupsMatching("الطيبه").flatMap { it.towns }.map { it.id })
    }

    @Test
    fun aNameIsSharedOnlyAcrossGovernorates() {
        // Acre exists under both North and South. Zarqa repeats only within North, so it does not
        // count as shared.
        assertTrue(list.isShared(TownEntry("2", "Acre", north)))
        assertFalse(list.isShared(TownEntry("1", "Zarqa", north)))
        assertFalse(list.isShared(TownEntry("3", "Beersheba", south)))
    }

    @Test
    fun foldingRemovesCaseMarksAndLetterVariants() {
        // Surrounding space is trimmed, inner runs including the tab become one space, case is
        // lowered and the accent is removed.
        assertEquals("cafe au lait", foldForSearch("  Café   AU\tlait "))
        assertEquals("ام الفحم", foldForSearch("أُمّ الفَحْـــم"))
        assertEquals("اسلاميه", foldForSearch("إسلاميّة"))
        assertEquals("مستشفي", foldForSearch("مستشفى"))
        assertEquals("שלום", foldForSearch("שָׁלוֹם"))
        // A string holding only a mark and spaces folds to empty.
        assertEquals("", foldForSearch(" \u064E "))
    }
}
