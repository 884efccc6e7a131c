/*
 * Tests ExtraSpecsLogic, which works on the product form's name/value extra-spec rows. It
 * validates and trims them and picks the rows to send. It maps the server's per-field errors back
 * onto rows and applies optional limits. The rows fixture holds a full row with padded text, a
 * blank row and a row with a name but no value. Its indices 0 to 2 are used throughout.
 */
package com.dorlaren.merchant.data.model

import com.dorlaren.merchant.R
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ExtraSpecsLogicTest {
    private val rows = listOf(
        ExtraSpecRowState(1, "Origin", " Italy "),
        ExtraSpecRowState(2, "", ""),
        ExtraSpecRowState(3, "Care", ""),
    )

    @Test
    fun halfFilledRowsAreFlagged() {
        // Only index 2 (Care with no value) is flagged; the fully blank row at index 1 raises no
        // error.
        assertEquals(mapOf(ExtraSpecsLogic.errorKey(2) to R.string.merchant_product_extra_spec_incomplete), ExtraSpecsLogic.validate(rows))
    }

    @Test
    fun blankRowsAreNotSentAndTextIsTrimmed() {
        // The blank row is skipped, so sent position 1 is row 2. serverErrors and
        // reconcileRejected take this list to translate positions back to rows.
        assertEquals(listOf(0, 2), ExtraSpecsLogic.sentRowIndices(rows))
        assertEquals(listOf(ExtraSpec("Origin", "Italy"), ExtraSpec("Care", "")), ExtraSpecsLogic.toInputs(rows))
    }

    @Test
    fun serverErrorsMapFromSentIndexToRowIndex() {
        // extra_specs/1 maps through sent indices [0, 2] to row 2, and only its first message is
        // kept. Index 9 is past the sent list, so its message lands on LIST_ERROR_KEY.
        // extra_specsX and name produce no entry.
        val envelope = Json.parseToJsonElement(
            """{"details":[{"field":"extra_specs/1/name","message":"too long"},{"field":"extra_specs/1/name","message":"second"},
              {"field":"extra_specs/9/value","message":"gone"},{"field":"extra_specsX","message":"other"},{"field":"name","message":"n"}]}""",
        ).jsonObject
        assertEquals(
            mapOf(ExtraSpecsLogic.nameErrorKey(2) to "too long", ExtraSpecsLogic.LIST_ERROR_KEY to "gone"),
            ExtraSpecsLogic.serverErrors(envelope, listOf(0, 2)),
        )
    }

    @Test
    fun clearingRowErrorsKeepsTheListError() {
        // Per-row keys are dropped, while the bare list key "extra_specs" and unrelated keys such
        // as "name" stay.
        val errors = mapOf("extra_specs" to 1, ExtraSpecsLogic.errorKey(0) to 2, ExtraSpecsLogic.valueErrorKey(1) to 3, "name" to 4)
        assertEquals(mapOf("extra_specs" to 1, "name" to 4), ExtraSpecsLogic.withoutErrors(errors))
    }

    @Test
    fun limitsAreIgnoredWhenNotPositive() {
        // A limit of 0 means no limit, so remaining is null. With 7 used against a limit of 5 it
        // returns 0, not -2.
        assertNull(ExtraSpecsLogic.remaining(0, 3))
        assertEquals(0, ExtraSpecsLogic.remaining(5, 7))
        // canAddMore takes a remaining count: 0 left blocks adding, and null (no limit) allows it.
        assertFalse(ExtraSpecsLogic.canAddMore(0))
        assertTrue(ExtraSpecsLogic.canAddMore(null))
        // clamp cuts text to the limit, and a limit of 0 leaves it whole.
        assertEquals("abc", ExtraSpecsLogic.clamp("abcdef", 3))
        assertEquals("abcdef", ExtraSpecsLogic.clamp("abcdef", 0))
    }

    @Test
    fun moveAndRemoveIgnoreOutOfRange() {
        // Moving index 1 by -1 swaps the first two keys. Moving the last row further down, or
        // removing index 5, returns the list unchanged.
        assertEquals(listOf(2L, 1L, 3L), ExtraSpecsLogic.move(rows, 1, -1).map { it.key })
        assertEquals(rows, ExtraSpecsLogic.move(rows, 2, 1))
        assertEquals(rows, ExtraSpecsLogic.remove(rows, 5))
    }

    @Test
    fun rejectedSaveKeepsTheSentRows() {
        // After a rejected save, both sent rows are returned and the unsent blank row is not.
        assertEquals(listOf(rows[0], rows[2]), ExtraSpecsLogic.reconcileRejected(rows, listOf(0, 2), ExtraSpecOutcome(ok = false)))
    }

    @Test
    fun lineCapNeverFallsBelowTheHeldSpecs() {
        val specs = List(4) { ExtraSpec("n$it", "v") }
        // recomputeCap raises a cap of 3 to the 4 specs held, keeps 6, and leaves 0 (no limit) at
        // 0.
        assertEquals(4, ExtraSpecLimits(max_lines = 3).recomputeCap(specs).max_lines)
        assertEquals(6, ExtraSpecLimits(max_lines = 6).recomputeCap(specs).max_lines)
        assertEquals(0, ExtraSpecLimits(max_lines = 0).recomputeCap(specs).max_lines)
    }
}
