package com.dorlaren.merchant.ui.staff

import com.dorlaren.merchant.data.model.StaffMemberResponse

/**
 * UiState for the staff management screen. Holds the team, the two "add staff" inputs
 * (display name + email) and the invite call's lifecycle. Errors are stored as data
 * (resource-id or raw message).
 */
data class StaffUiState(
    /** True while the team is loading. */
    val isLoading: Boolean = true,
    /** Set when the team can't be loaded. */
    val loadFailed: Boolean = false,
    val members: List<StaffMemberResponse> = emptyList(),

    val nameInput: String = "",
    val emailInput: String = "",
    /** String resource ID for a name validation error. */
    val nameErrorRes: Int? = null,
    val isAdding: Boolean = false,

    /** String resource ID for a general add failure. */
    val addErrorRes: Int? = null,

    /** Raw message for an add failure. */
    val addErrorMessage: String? = null,

    /** The member currently being confirmed for suspension. Null = none. */
    val stopTarget: StaffMemberResponse? = null,
    /** True while a stop call is in flight. */
    val isStopping: Boolean = false,

    /** The member currently being renamed. Null = none. */
    val renameTarget: StaffMemberResponse? = null,
    /** The rename text-field content. */
    val renameInput: String = "",
    /** True while a rename call is in flight. */
    val isRenaming: Boolean = false,
    /** Resource id for a rename validation error. */
    val renameErrorRes: Int? = null,
    /** Raw message for a rename failure. */
    val renameErrorMessage: String? = null,

    /** String resource ID for a general error. */
    val errorRes: Int? = null,

    /** Raw message for a general error. */
    val errorMessage: String? = null,

    /** String resource ID for a success confirmation. */
    val successRes: Int? = null,
)
