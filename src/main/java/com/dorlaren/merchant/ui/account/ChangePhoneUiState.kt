package com.dorlaren.merchant.ui.account

/** UI state for the change-phone screen. */
data class ChangePhoneUiState(
    /** The phone currently on file. */
    val currentPhone: String? = null,
    val isLoadingCurrent: Boolean = false,
    /** True if the current phone could not be loaded. */
    val currentLoadFailed: Boolean = false,
    /** The new phone the merchant is typing. */
    val phoneInput: String = "",
    val isSaving: Boolean = false,
    /** Set once the change is saved. */
    val saved: Boolean = false,
    /** Raw server `detail` for the screen to show verbatim. */
    val errorMessage: String? = null,
    /** Fallback string resource when [errorMessage] is null. */
    val errorRes: Int? = null,
)
