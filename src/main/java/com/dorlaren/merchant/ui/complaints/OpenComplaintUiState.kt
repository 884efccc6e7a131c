/*
 * Holds the form state for opening a complaint: the chosen category, the typed text, submission
 * progress, errors and the created id.
 */
package com.dorlaren.merchant.ui.complaints

import androidx.annotation.StringRes

/**
 * createdComplaintId stays null until createComplaint succeeds.
 */
data class OpenComplaintUiState(
    val category: String? = null,
    val text: String = "",
    val isSubmitting: Boolean = false,
    @StringRes val categoryErrorRes: Int? = null,
    @StringRes val textErrorRes: Int? = null,
    @StringRes val errorRes: Int? = null,
    val errorMessage: String? = null,
    val createdComplaintId: String? = null,
)
