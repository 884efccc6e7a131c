/*
 * Holds the immutable state of a complaints list screen: loading and failure flags, the loaded
 * complaints with a cursor for the next page, and display settings.
 */
package com.dorlaren.merchant.ui.complaints

import androidx.annotation.StringRes
import com.dorlaren.merchant.data.model.ComplaintResponse
import java.time.ZoneId

/**
 * On first render the defaults show loading as true, an empty list, the device time zone and the
 * language "ar".
 */
data class ComplaintsUiState(
    val isLoading: Boolean = true,
    val loadFailed: Boolean = false,
    val isLoadingMore: Boolean = false,
    val complaints: List<ComplaintResponse> = emptyList(),
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
    /** Map of `orderId → orderNumber` for showing order numbers instead of ids. */
    val orderDisplayNumbers: Map<String, String> = emptyMap(),
    val timezone: String = ZoneId.systemDefault().id,
    val preferredLanguage: String = "ar",
    @StringRes val errorRes: Int? = null,
    val errorMessage: String? = null,
)
