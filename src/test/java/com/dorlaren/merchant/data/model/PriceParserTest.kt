/*
 * Tests PriceParser. It turns typed price text into minor units (hundredths) inside a Result,
 * whose failure message is a reason code. It also formats minor units back into text that parses
 * to the same amount.
 */
package com.dorlaren.merchant.data.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PriceParserTest {
    /**
     * Gives only the failure's message, or null when parsing succeeds.
     */
    private fun failure(input: String, allowZero: Boolean = false) =
        PriceParser.parseInputToMinor(input, allowZero).exceptionOrNull()?.message

    @Test
    fun decimalsBecomeMinorUnits() {
        // Surrounding spaces are trimmed, and one decimal digit counts as tenths: 12.5 → 1250, .5
        // → 50, 7 → 700.
        assertEquals(1250, PriceParser.parseInputToMinor(" 12.5 ").getOrNull())
        assertEquals(1205, PriceParser.parseInputToMinor("12.05").getOrNull())
        assertEquals(50, PriceParser.parseInputToMinor(".5").getOrNull())
        assertEquals(700, PriceParser.parseInputToMinor("7").getOrNull())
    }

    @Test
    fun arabicDigitsAndSeparatorsAreAccepted() {
        // Both inputs are 12.5 written with other digit forms, one with the Arabic decimal mark
        // and one with a comma, and both give 1250.
        assertEquals(1250, PriceParser.parseInputToMinor("١٢٫٥").getOrNull())
        assertEquals(1250, PriceParser.parseInputToMinor("۱۲,۵۰").getOrNull())
    }

    @Test
    fun malformedInputIsRejectedWithItsReason() {
        // Blank input, a second point, a minus sign, a letter and a third decimal each fail with
        // the code shown.
        assertEquals("price_empty", failure("  "))
        assertEquals("price_invalid_format", failure("1.2.3"))
        assertEquals("price_invalid_format", failure("-5"))
        assertEquals("price_invalid_format", failure("12a"))
        assertEquals("price_too_many_decimals", failure("1.234"))
    }

    @Test
    fun zeroNeedsAllowZero() {
        // 0.00 parses to zero, which fails unless allowZero is set.
        assertEquals("price_must_be_positive", failure("0.00"))
        assertEquals(0, PriceParser.parseInputToMinor("0", allowZero = true).getOrNull())
    }

    @Test
    fun optionalBlankIsNoPriceButZeroStillFails() {
        // The optional form turns blank input into a successful null, but "0" still fails, as it
        // does in the required form.
        assertNull(PriceParser.parseOptionalInputToMinor(" ").getOrThrow())
        assertEquals(true, PriceParser.parseOptionalInputToMinor("0").isFailure)
    }

    @Test
    fun formatForInputRoundTrips() {
        // Whole amounts drop the decimals, and others keep two digits, so 1250 is 12.50. The loop
        // parses each formatted sample back to its value.
        assertEquals("12", PriceParser.formatMinorToInput(1200))
        assertEquals("12.05", PriceParser.formatMinorToInput(1205))
        assertEquals("12.50", PriceParser.formatMinorToInput(1250))
        for (minor in listOf(1, 99, 100, 123456)) {
            assertEquals(minor, PriceParser.parseInputToMinor(PriceParser.formatMinorToInput(minor)).getOrNull())
        }
    }
}
