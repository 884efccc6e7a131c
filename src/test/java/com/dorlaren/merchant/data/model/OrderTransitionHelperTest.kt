/*
 * Tests OrderTransitionHelper.mapAllowedTransitions, which maps server transition names onto
 * OrderAction values.
 */
package com.dorlaren.merchant.data.model

import org.junit.Assert.assertEquals
import org.junit.Test

class OrderTransitionHelperTest {
    @Test
    fun knownNamesMapWithDestructiveActionsLast() {
        // Upper-case ACCEPT and hyphenated out-for-delivery both map, teleport is dropped, and
        // reject and cancel come after the others.
        assertEquals(
            listOf(OrderAction.ACCEPT, OrderAction.OUT_FOR_DELIVERY, OrderAction.REJECT, OrderAction.CANCEL),
            OrderTransitionHelper.mapAllowedTransitions(listOf("reject", "ACCEPT", "teleport", "cancel", "out-for-delivery")),
        )
    }
}
