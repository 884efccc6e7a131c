/*
 * Converts typed price text to integer minor units (hundredths) and back. Parsing canonicalizes
 * digits and separators, then checks separator count, characters and decimal places before
 * combining the whole and fractional parts. Each rejection is a Result.failure whose
 * IllegalArgumentException message is a key such as price_invalid_format. The optional variant
 * maps blank input to null, and display formatting is handed to MoneyFormatter.
 */
package com.dorlaren.merchant.data.model

object PriceParser {

    fun parseInputToMinor(input: String, allowZero: Boolean = false): Result<Int> {
        val normalized = input.trim()
        if (normalized.isEmpty()) {
            return Result.failure(IllegalArgumentException("price_empty"))
        }

        // Map Arabic-Indic and Extended Arabic-Indic digits to ASCII, and comma-like separators to '.'
        val canonicalized = buildString {
            normalized.forEach { ch ->
                when {
                    ch.code in 1632..1641 -> append(('0'.code + (ch.code - 1632)).toChar())
                    ch.code in 1776..1785 -> append(('0'.code + (ch.code - 1776)).toChar())
                    ch == ',' || ch == '٫' || ch == '،' -> append('.')
                    else -> append(ch)
                }
            }
        }

        // Counted after canonicalizing, so "1,5.0" has two separators and fails.
        val separatorsCount = canonicalized.count { it == '.' }
        if (separatorsCount > 1) {
            return Result.failure(IllegalArgumentException("price_invalid_format"))
        }

        // Rejects signs, spaces and letters, so "-5" fails here as price_invalid_format.
        val allowedChars = canonicalized.all { it.isDigit() || it == '.' }
        if (!allowedChars) {
            return Result.failure(IllegalArgumentException("price_invalid_format"))
        }

        val parts = canonicalized.split('.')
        // "12." gives whole "12" and an empty fraction, while ".5" gives an empty whole, which is
        // treated as 0.
        val whole = parts.getOrElse(0) { "" }
        val fractional = parts.getOrElse(1) { "" }

        if (fractional.length > 2) {
            return Result.failure(IllegalArgumentException("price_too_many_decimals"))
        }

        val wholeMinor = when {
            whole.isEmpty() -> 0
            else -> whole.toIntOrNull()
                ?: return Result.failure(IllegalArgumentException("price_invalid_format"))
        }
        val fractionMinor = when (fractional.length) {
            0 -> 0
            // A single decimal digit means tenths: "3.5" gives fraction 50 and total 350.
            1 -> (fractional[0] - '0') * 10
            else -> (fractional[0] - '0') * 10 + (fractional[1] - '0')
        }

        // Counted in Long, so a whole part too large for Int minor units fails instead of wrapping.
        val total = (wholeMinor.toLong() * 100 + fractionMinor).takeIf { it <= Int.MAX_VALUE }?.toInt()
            ?: return Result.failure(IllegalArgumentException("price_invalid_format"))
        // When allowZero is false, "0" or "0.00" fails as price_must_be_positive.
        if (total < 0 || (!allowZero && total == 0)) {
            return Result.failure(IllegalArgumentException("price_must_be_positive"))
        }
        return Result.success(total)
    }

    fun parseOptionalInputToMinor(input: String): Result<Int?> {
        if (input.isBlank()) {
            return Result.success(null)
        }
        // Non-blank input is parsed with allowZero false, so zero is rejected here.
        return parseInputToMinor(input)
    }

    fun formatMinorToInput(amountMinor: Int): String {
        // For 1205, whole is 12 and fraction is 5, giving "12.05". For 1200 the result is just
        // "12".
        val whole = amountMinor / 100
        val fraction = amountMinor % 100
        if (fraction == 0) {
            return whole.toString()
        }
        val fractionText = if (fraction < 10) "0$fraction" else fraction.toString()
        return "$whole.$fractionText"
    }

    fun formatMinorToDisplay(amountMinor: Int, currency: String): String = MoneyFormatter.format(amountMinor, currency)
}
