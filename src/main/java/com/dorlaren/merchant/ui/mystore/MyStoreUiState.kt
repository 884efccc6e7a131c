package com.dorlaren.merchant.ui.mystore

import com.dorlaren.merchant.data.model.PauseDurationOption
import com.dorlaren.merchant.data.model.ScheduleException
import com.dorlaren.merchant.data.model.StoreOpeningPeriod
import com.dorlaren.merchant.data.model.StorePauseNotice
import com.dorlaren.merchant.data.model.StorePauseReason

/**
 * Screen state for the store page, built only from vals with defaults, so a no-argument instance
 * is the starting state. An error arrives either as text in errorMessage or as a resource id in
 * errorMessageRes. The pause sheet starts on an indefinite temporary closure.
 */
data class MyStoreUiState(
    val storeId: String? = null,
    val storeName: String = "",
    val preferredLanguage: String = "ar",
    val storeStatus: String = "published",
    val shortDescription: String? = null,
    val phone: String? = null,
    val isOpenNow: Boolean = false,
    val nextOpensAt: String? = null,
    val pauseNotice: StorePauseNotice? = null,
    val openingHours: List<StoreOpeningPeriod> = emptyList(),
    val scheduleExceptions: List<ScheduleException> = emptyList(),
    val isLoading: Boolean = false,
    /** The last store load failed, so the hours editor lacks the saved hours and is not saved. */
    val loadFailed: Boolean = false,
    val isSaving: Boolean = false,
    val isProcessing: Boolean = false,
    val errorMessage: String? = null,
    val errorMessageRes: Int? = null,
    val successMessageRes: Int? = null,
    // Pause sheet
    val isPauseSheetOpen: Boolean = false,
    val selectedPauseReason: StorePauseReason = StorePauseReason.TEMPORARILY_CLOSED,
    val selectedPauseDuration: PauseDurationOption = PauseDurationOption.INDEFINITE,
    // Schedule exception dialog
    val isAddExceptionDialogOpen: Boolean = false
)
