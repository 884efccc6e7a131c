package com.dorlaren.core.geo

import java.text.Normalizer
import java.util.Locale

private val COMBINING_MARKS = Regex("\\p{Mn}+")
private val WHITESPACE = Regex("\\s+")

private const val TATWEEL = '\u0640'

/** Arabic letter forms folded to one base letter: alef wasla, alef maqsura, Farsi yeh, ta marbuta. */
private val ARABIC_LETTER_FOLDS = mapOf(
    '\u0671' to '\u0627', // ٱ → ا
    '\u0649' to '\u064A', // ى → ي
    '\u06CC' to '\u064A', // ی → ي
    '\u0629' to '\u0647', // ة → ه
)

/**
 * Folds [text] for matching a search query against names in Arabic, Hebrew or Latin script:
 * lower case, no diacritics (Latin accents, Arabic tashkeel and hamza seats, Hebrew niqqud and
 * cantillation), no tatweel, one form for alef, ya and ta marbuta, trimmed with single spaces.
 * Fold both sides, then compare.
 */
fun foldForSearch(text: String): String {
    // NFD splits accented letters and hamza forms (أ إ آ ؤ ئ) into a base letter plus combining
    // marks, which are then dropped along with tashkeel and niqqud.
    val decomposed = Normalizer.normalize(text.lowercase(Locale.ROOT), Normalizer.Form.NFD)
    val stripped = COMBINING_MARKS.replace(decomposed, "")
    val folded = buildString(stripped.length) {
        for (ch in stripped) {
            if (ch == TATWEEL) continue
            append(ARABIC_LETTER_FOLDS[ch] ?: ch)
        }
    }
    return folded.trim().replace(WHITESPACE, " ")
}
