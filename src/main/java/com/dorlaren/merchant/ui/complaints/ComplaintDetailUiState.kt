/*
 * Holds the state of a complaint detail screen: the loaded complaint, the draft message and its
 * send flags, and the withdraw confirmation and progress flags.
 */
package com.dorlaren.merchant.ui.complaints

import androidx.annotation.StringRes
import com.dorlaren.merchant.data.model.ComplaintResponse
import java.time.ZoneId

/**
 * The defaults describe a screen that is still loading with no complaint yet. Errors come either
 * as a string resource or as raw text, with a separate pair for actions.
 */
data class ComplaintDetailUiState(
    val isLoading: Boolean = true,
    val loadFailed: Boolean = false,
    val complaint: ComplaintResponse? = null,
    val orderDisplayNumber: String? = null,
    /** IANA zone ID, defaulting to the device zone. */
    val timezone: String = ZoneId.systemDefault().id,
    val preferredLanguage: String = "ar",
    val messageText: String = "",
    val isSendingMessage: Boolean = false,
    val sendMessageFailed: Boolean = false,
    val showWithdrawConfirm: Boolean = false,
    val isWithdrawing: Boolean = false,
    @StringRes val errorRes: Int? = null,
    val errorMessage: String? = null,
    @StringRes val actionErrorRes: Int? = null,
    val actionErrorMessage: String? = null,
)
