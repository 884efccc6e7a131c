package com.dorlaren.merchant.ui.sections

import androidx.annotation.StringRes
import com.dorlaren.merchant.data.model.StoreSectionResponse

/**
 * The sections screen as one immutable state value.
 * [maxSections] is 0 while the cap is unknown. [isReordering] is set while a
 * move is in progress.
 */
data class SectionsUiState(
    val isLoading: Boolean = true,
    val loadFailed: Boolean = false,
    val sections: List<StoreSectionResponse> = emptyList(),
    val maxSections: Int = 0,
    val nameArInput: String = "",
    val nameHeInput: String = "",
    @StringRes val nameArErrorRes: Int? = null,
    val isAdding: Boolean = false,
    // Add error: a resource for fixed copy or a raw server message.
    @StringRes val addErrorRes: Int? = null,
    val addError: String? = null,
    val renameTarget: StoreSectionResponse? = null,
    val renameArInput: String = "",
    val renameHeInput: String = "",
    @StringRes val renameErrorRes: Int? = null,
    val renameError: String? = null,
    val isRenaming: Boolean = false,
    val deleteTarget: StoreSectionResponse? = null,
    val isDeleting: Boolean = false,
    val isReordering: Boolean = false,
    @StringRes val errorRes: Int? = null,
    val error: String? = null,
    @StringRes val messageRes: Int? = null,
) {
    /** True when the section count has reached a known cap. */
    val isAtCap: Boolean get() = SectionsLogic.isAtCap(sections.size, maxSections)
}
