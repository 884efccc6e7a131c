/*
 * Holds the staff screen's state in one StateFlow and runs loading, adding, renaming and stopping
 * staff through MerchantRepository. Each action reads the current state, validates its input or
 * returns early while the same action is busy, then launches a coroutine that sets a busy flag,
 * calls the repository and folds the Result into a copied state. On success the returned member is
 * merged into the list through StaffLogic.withMember, and a one-shot successRes is set that the
 * screen clears with clearMessages. Rename and stop keep a target member, set by a request call
 * and cleared by confirm or cancel.
 */
package com.dorlaren.merchant.ui.staff

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.StaffMemberResponse
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StaffViewModel(
    private val repository: MerchantRepository,
) : ViewModel() {

    /**
     * Only this class writes the state; the screen reads it through the read-only uiState view.
     */
    private val _uiState = MutableStateFlow(StaffUiState())
    val uiState: StateFlow<StaffUiState> = _uiState.asStateFlow()

    /**
     * Loading starts as soon as the view model is created, so the screen needs no first call.
     */
    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Clears any earlier load error before the request, so a retry does not show a stale
            // failure.
            _uiState.update { it.copy(isLoading = true, loadFailed = false, errorRes = null, errorMessage = null) }
            repository.getStaff()
                .onSuccess { page ->
                    _uiState.update { it.copy(isLoading = false, members = page.items) }
                }
                .onFailure { e ->
                    _uiState.update {
                        // members is left as it was, so a list from an earlier load stays visible
                        // after a failed reload.
                        it.copy(
                            isLoading = false,
                            loadFailed = true,
                            errorRes = apiErrorFallbackRes(e),
                            errorMessage = ApiErrorMessage.from(e),
                        )
                    }
                }
        }
    }

    /**
     * Editing the name clears the name error and any add error, but leaves emailInput untouched.
     */
    fun setName(value: String) = _uiState.update {
        it.copy(nameInput = value, nameErrorRes = null, addErrorRes = null, addErrorMessage = null)
    }

    /**
     * Editing the email clears only add errors; nameErrorRes stays until the name is edited.
     */
    fun setEmail(value: String) = _uiState.update {
        it.copy(emailInput = value, addErrorRes = null, addErrorMessage = null)
    }

    /** Adds a staff member from the name/email form. */
    fun add() {
        // The snapshot is checked before launching, so a second tap while a request runs returns
        // here.
        val current = _uiState.value
        if (current.isAdding) return
        val name = current.nameInput.trim()
        val email = current.emailInput.trim()
        // Both fields are checked before returning, so an empty name and an empty email show both
        // errors at once.
        val nameErrorRes = if (name.isEmpty()) R.string.merchant_staff_add_name_required else null
        val emailErrorRes = if (email.isEmpty()) R.string.merchant_staff_add_email_required else null
        if (nameErrorRes != null || emailErrorRes != null) {
            _uiState.update {
                // The email error is stored in addErrorRes, the same field that later carries
                // server errors from adding.
                it.copy(nameErrorRes = nameErrorRes, addErrorRes = emailErrorRes, addErrorMessage = null)
            }
            return
        }
        viewModelScope.launch {
            _uiState.update {
                it.copy(isAdding = true, nameErrorRes = null, addErrorRes = null, addErrorMessage = null)
            }
            // The trimmed values are sent, not the raw inputs.
            repository.addStaff(email = email, name = name)
                .onSuccess { created ->
                    _uiState.update {
                        // The merge runs inside update, so it uses the latest members list; the
                        // form is emptied only on success.
                        it.copy(
                            members = StaffLogic.withMember(it.members, created),
                            isAdding = false,
                            nameInput = "",
                            emailInput = "",
                            successRes = R.string.merchant_staff_added,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        // Inputs are kept on failure, so the user can retry without retyping.
                        it.copy(
                            isAdding = false,
                            addErrorRes = apiErrorFallbackRes(e),
                            addErrorMessage = ApiErrorMessage.from(e),
                        )
                    }
                }
        }
    }

    /**
     * Prefills the current name, or an empty field when StaffLogic.nameOf returns null.
     */
    fun requestRename(member: StaffMemberResponse) {
        _uiState.update {
            it.copy(
                renameTarget = member,
                renameInput = StaffLogic.nameOf(member) ?: "",
                renameErrorRes = null,
                renameErrorMessage = null,
            )
        }
    }

    fun setRenameInput(value: String) = _uiState.update {
        it.copy(renameInput = value, renameErrorRes = null, renameErrorMessage = null)
    }

    fun cancelRename() {
        _uiState.update {
            // While a rename request is running the state is returned unchanged, so the sheet
            // cannot be closed mid-request.
            if (it.isRenaming) it else it.copy(
                renameTarget = null,
                renameInput = "",
                renameErrorRes = null,
                renameErrorMessage = null,
            )
        }
    }

    fun confirmRename() {
        val current = _uiState.value
        // Does nothing when no rename was requested.
        val target = current.renameTarget ?: return
        if (current.isRenaming) return
        val name = current.renameInput.trim()
        // A name such as "  " trims to empty and reuses the add form's required-name message.
        if (name.isEmpty()) {
            _uiState.update {
                it.copy(renameErrorRes = R.string.merchant_staff_add_name_required, renameErrorMessage = null)
            }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isRenaming = true, renameErrorRes = null, renameErrorMessage = null) }
            repository.renameStaff(target.id, name)
                .onSuccess { updated ->
                    _uiState.update {
                        // Success closes the sheet by clearing renameTarget and puts the server's
                        // copy of the member into the list.
                        it.copy(
                            members = StaffLogic.withMember(it.members, updated),
                            isRenaming = false,
                            renameTarget = null,
                            renameInput = "",
                            successRes = R.string.merchant_staff_renamed,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        // Keep the sheet open so the merchant can retry.
                        it.copy(
                            isRenaming = false,
                            renameErrorRes = apiErrorFallbackRes(e),
                            renameErrorMessage = ApiErrorMessage.from(e),
                        )
                    }
                }
        }
    }

    /**
     * Only records which member to stop; nothing is sent until confirmStop.
     */
    fun requestStop(member: StaffMemberResponse) =
        _uiState.update { it.copy(stopTarget = member) }

    fun cancelStop() {
        _uiState.update { it.copy(stopTarget = null) }
    }

    fun confirmStop() {
        val target = _uiState.value.stopTarget ?: return
        // Returns while a stop request is already running, so the same member is not stopped
        // twice.
        if (_uiState.value.isStopping) return
        viewModelScope.launch {
            _uiState.update { it.copy(isStopping = true) }
            repository.stopStaff(target.id)
                .onSuccess { updated ->
                    _uiState.update {
                        it.copy(
                            members = StaffLogic.withMember(it.members, updated),
                            isStopping = false,
                            stopTarget = null,
                            successRes = R.string.merchant_staff_stopped,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        // Unlike rename, a failure clears stopTarget and reports through errorRes
                        // and errorMessage, the same fields a failed load uses.
                        it.copy(
                            isStopping = false,
                            stopTarget = null,
                            errorRes = apiErrorFallbackRes(e),
                            errorMessage = ApiErrorMessage.from(e),
                        )
                    }
                }
        }
    }

    /**
     * successRes is one-shot feedback. The screen calls this after showing it so it is not shown
     * again.
     */
    fun clearMessages() =
        _uiState.update { it.copy(errorRes = null, errorMessage = null, successRes = null) }
}
