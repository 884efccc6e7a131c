/*
 * Tests ServiceTownsLogic, which checks and converts a store's per-town delivery settings. These
 * are a fee, a free-delivery threshold and an optional minimum order that overrides the store-wide
 * one. validate returns the first problem with the town's id, and only active rows are checked or
 * sent. town builds an active row with fee 5 and other fields blank.
 */
package com.dorlaren.merchant.data.model

import org.junit.Assert.assertEquals
import org.junit.Test

class ServiceTownsLogicTest {
    private fun town(id: String, fee: String = "5", freeAbove: String = "", minimum: String = "", active: Boolean = true) =
        ServiceTownRow(id, "Town $id", active, fee, freeAbove, minimum)

    @Test
    fun validRowsPassAndInactiveRowsAreNotChecked() {
        // A fee of 0 passes, the inactive row's fee x is never checked, and a blank store minimum
        // is accepted.
        assertEquals(ServiceTownsValidationResult.Valid, ServiceTownsLogic.validate(listOf(town("a", fee = "0"), town("b", fee = "x", active = false)), ""))
    }

    @Test
    fun badStoreMinimumIsReported() {
        // 1.234 has three decimals, so the store minimum is reported as invalid.
        assertEquals(ServiceTownsValidationResult.InvalidStoreMinimum, ServiceTownsLogic.validate(listOf(town("a")), "1.234"))
    }

    @Test
    fun activeRowNeedsAFee() {
        // An active row with a blank fee fails validation.
        assertEquals(ServiceTownsValidationResult.InvalidFee("a"), ServiceTownsLogic.validate(listOf(town("a", fee = "")), ""))
    }

    @Test
    fun badFreeAboveAndOverrideAreReported() {
        // -1 fails as a free-above value, and a letter fails as a minimum override.
        assertEquals(ServiceTownsValidationResult.InvalidFreeAbove("a"), ServiceTownsLogic.validate(listOf(town("a", freeAbove = "-1")), ""))
        assertEquals(ServiceTownsValidationResult.InvalidMinimumOverride("a"), ServiceTownsLogic.validate(listOf(town("a", minimum = "a")), ""))
    }

    @Test
    fun freeAboveMustReachTheEffectiveMinimum() {
        // The store-wide minimum applies without an override; the override replaces it.
        assertEquals(ServiceTownsValidationResult.FreeAboveBelowMinimum("a"), ServiceTownsLogic.validate(listOf(town("a", freeAbove = "40")), "50"))
        // Override 30 replaces the store's 50, so 40 passes. Override 45 with no store minimum
        // makes 40 fail. A threshold of 50 against a minimum of 50 passes.
        assertEquals(ServiceTownsValidationResult.Valid, ServiceTownsLogic.validate(listOf(town("a", freeAbove = "40", minimum = "30")), "50"))
        assertEquals(ServiceTownsValidationResult.FreeAboveBelowMinimum("a"), ServiceTownsLogic.validate(listOf(town("a", freeAbove = "40", minimum = "45")), ""))
        assertEquals(ServiceTownsValidationResult.Valid, ServiceTownsLogic.validate(listOf(town("a", freeAbove = "50")), "50"))
    }

    @Test
    fun onlyActiveRowsAreSentInMinorUnits() {
        // Row a becomes fee 750, minimum 2000 and free-above 10000 in minor units. Row b's blank
        // fee is sent as 0, and inactive row c is left out.
        val inputs = ServiceTownsLogic.toServiceTownInputs(listOf(town("a", fee = "7.5", freeAbove = "100", minimum = "20"), town("b", fee = "", active = true), town("c", active = false)))
        assertEquals(
            listOf(ServiceTownInput("a", 750, 2000, 10000), ServiceTownInput("b", 0)),
            inputs,
        )
    }

    @Test
    fun blankStoreMinimumMeansNone() {
        // Blank means no store minimum (null), while "0" is a minimum of zero.
        assertEquals(null, ServiceTownsLogic.parseStoreMinimum(" "))
        assertEquals(0, ServiceTownsLogic.parseStoreMinimum("0"))
    }
}
