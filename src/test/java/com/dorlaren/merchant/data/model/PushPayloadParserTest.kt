/*
 * Tests PushPayloadParser.parse, which turns a push message's data map into a PushPayload, or
 * null. kind must be one of the known lower-case names, and order_id must be present and not
 * blank. A missing display_number becomes an empty string.
 */
package com.dorlaren.merchant.data.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PushPayloadParserTest {
    @Test
    fun knownKindsParse() {
        assertEquals(PushPayload.NewOrder("o1", "17"), PushPayloadParser.parse(mapOf("kind" to "new_order", "order_id" to "o1", "display_number" to "17")))
        assertEquals(PushPayload.OrderOpened("o1", ""), PushPayloadParser.parse(mapOf("kind" to "order_opened", "order_id" to "o1")))
    }

    @Test
    fun missingOrBlankOrderIdIsRejected() {
        assertNull(PushPayloadParser.parse(mapOf("kind" to "new_order")))
        assertNull(PushPayloadParser.parse(mapOf("kind" to "new_order", "order_id" to "  ")))
    }

    @Test
    fun unknownOrMissingKindIsRejected() {
        // Matching on kind is case-sensitive, so NEW_ORDER is rejected, and a map with no kind is
        // rejected too.
        assertNull(PushPayloadParser.parse(mapOf("kind" to "NEW_ORDER", "order_id" to "o1")))
        assertNull(PushPayloadParser.parse(mapOf("order_id" to "o1")))
    }
}
