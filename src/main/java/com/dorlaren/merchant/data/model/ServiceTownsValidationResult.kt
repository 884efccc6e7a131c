/*
 * Outcomes of ServiceTownsLogic.validate: Valid, a bad store minimum, or the first failing active
 * town by id, tagged with the field that failed or the free-above-below-minimum rule.
 */
package com.dorlaren.merchant.data.model

sealed class ServiceTownsValidationResult {
    data object Valid : ServiceTownsValidationResult()
    data object InvalidStoreMinimum : ServiceTownsValidationResult()
    data class InvalidFee(val townId: String) : ServiceTownsValidationResult()
    data class InvalidMinimumOverride(val townId: String) : ServiceTownsValidationResult()
    data class InvalidFreeAbove(val townId: String) : ServiceTownsValidationResult()
    data class FreeAboveBelowMinimum(val townId: String) : ServiceTownsValidationResult()
}
