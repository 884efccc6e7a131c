package com.dorlaren.merchant.ui.mystore

import com.dorlaren.merchant.data.model.ServiceTownRow

/**
 * State of the service-towns screen. It starts loading, with no rows and delivery on. An error may
 * be a resource or raw text, and a reveal pairs a town with an optional control.
 */
data class ServiceTownsUiState(
    val isLoading: Boolean = true,
    /** The last load failed, so the form lacks the saved settings and is not saved. */
    val loadFailed: Boolean = false,
    /** Master delivery switch. */
    val deliveryEnabled: Boolean = true,
    /** The raw text of the store-wide minimum-order field, as typed. */
    val storeMinimumInput: String = "",
    val currency: String = "",
    val rows: List<ServiceTownRow> = emptyList(),
    /** Version counter for [rows]. */
    val townsVersion: Int = 0,
    val query: String = "",
    /** The town whose preview panel is currently open, if any. */
    val previewTownId: String? = null,
    val isSaving: Boolean = false,
    /** Error message resource, if any. */
    val errorRes: Int? = null,
    /** Raw error text, if any. */
    val errorMessage: String? = null,
    /** Success message resource, if any. */
    val successRes: Int? = null,
    /** The town row to bring into view, with [revealField] the control to highlight. */
    val revealTownId: String? = null,
    val revealField: ServiceTownField? = null,
)
