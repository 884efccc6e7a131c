/*
 * Editable state for one town row, with money inputs kept as raw strings that are blank by
 * default.
 */
package com.dorlaren.merchant.data.model

/**
 * An unset governorate sort order is Int.MAX_VALUE, the largest Int, so an ascending sort puts
 * those rows last.
 */
data class ServiceTownRow(
    val townId: String,
    val townName: String,
    val isActive: Boolean,
    val feeInput: String = "",
    val freeAboveInput: String = "",
    val minimumOverrideInput: String = "",
    val governorateId: String? = null,
    val governorateName: String? = null,
    val governorateSortOrder: Int = Int.MAX_VALUE
)
