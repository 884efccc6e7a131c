/*
 * Tests OrderOverdueLogic.isOverdue. A pending_merchant order is overdue once the given instant is
 * after its ISO-8601 deadline. No other case counts.
 */
package com.dorlaren.merchant.data.model

import java.time.Instant
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OrderOverdueLogicTest {
    private val deadline = "2024-05-01T10:00:00Z"

    @Test
    fun pendingOrderPastItsDeadlineIsOverdue() {
        assertTrue(OrderOverdueLogic.isOverdue("pending_merchant", deadline, Instant.parse("2024-05-01T10:00:01Z")))
        // One second past 10:00 is overdue; exactly 10:00 is not.
        assertFalse(OrderOverdueLogic.isOverdue("pending_merchant", deadline, Instant.parse(deadline)))
    }

    @Test
    fun otherStatusesAndMissingOrBadDeadlinesAreNeverOverdue() {
        val late = Instant.parse("2030-01-01T00:00:00Z")
        // Years after the deadline, a status other than pending_merchant, a null deadline or
        // unparsable text such as "tomorrow" is still not overdue.
        assertFalse(OrderOverdueLogic.isOverdue("accepted", deadline, late))
        assertFalse(OrderOverdueLogic.isOverdue("pending_merchant", null, late))
        assertFalse(OrderOverdueLogic.isOverdue("pending_merchant", "tomorrow", late))
    }
}
