/*
 * Holds the section-manager screen as one immutable SectionsUiState in a StateFlow and changes it
 * only through copy inside update. Each action reads a snapshot, returns early when its
 * in-progress flag or a precondition blocks it, then launches in viewModelScope. The coroutine
 * sets the flag, calls MerchantRepository and folds the Result back into the state. Successful
 * loads and reorders replace the list with the server's items through SectionsLogic.inOwnerOrder,
 * while add, rename and delete patch the current list. Rename and delete are two-step: request*
 * sets a target and confirm* does nothing while it is null.
 */
package com.dorlaren.merchant.ui.sections

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.StoreSectionResponse
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the section-manager screen: the owner's sections in owner order
 * ([SectionsLogic.inOwnerOrder]) plus the plan cap.
 *
 * Two async tiers: [load] failures set `loadFailed`, while [add] /
 * [confirmRename] / [confirmDelete] / the move actions are guarded by
 * their in-progress flags and report their error in the state.
 */
class SectionsViewModel(private val repository: MerchantRepository) : ViewModel() {
    /**
     * update applies each copy to the latest value, not to the snapshot an action read earlier, so
     * concurrent completions keep each other's fields.
     */
    private val _uiState = MutableStateFlow(SectionsUiState())
    val uiState: StateFlow<SectionsUiState> = _uiState.asStateFlow()

    init {
        // The first fetch starts as soon as the ViewModel is built; the screen calls load again to
        // retry.
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Resets loadFailed and both error fields first, so a retry does not keep showing the
            // previous failure.
            _uiState.update { it.copy(isLoading = true, loadFailed = false, errorRes = null, error = null) }
            repository.getSections()
                .onSuccess { response ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            // Normalize to owner order.
                            sections = SectionsLogic.inOwnerOrder(response.items),
                            maxSections = response.max_sections,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        // The sections list already in the state is kept; only the flags and error
                        // fields change.
                        it.copy(
                            isLoading = false,
                            loadFailed = true,
                            errorRes = apiErrorFallbackRes(e),
                            error = ApiErrorMessage.from(e),
                        )
                    }
                }
        }
    }

    // Add form.
    /** Editing the Arabic name clears the stale field-required error. */
    fun setNameAr(value: String) {
        // Editing also hides the last server error from add, since the input it described has
        // changed.
        _uiState.update { it.copy(nameArInput = value, nameArErrorRes = null, addErrorRes = null, addError = null) }
    }

    fun setNameHe(value: String) {
        // The Hebrew name is optional, so there is no required-name error to clear here.
        _uiState.update { it.copy(nameHeInput = value, addErrorRes = null, addError = null) }
    }

    fun add() {
        // The names sent come from this snapshot, so text typed while the request runs is not what
        // gets created.
        val s = _uiState.value
        // Returns silently while a create is in flight or when isAtCap holds, so a double tap
        // cannot create two sections.
        if (s.isAdding || s.isAtCap) return
        // isBlank rejects whitespace-only input such as "  " without a network call.
        if (s.nameArInput.isBlank()) {
            _uiState.update { it.copy(nameArErrorRes = R.string.merchant_sections_name_required) }
            return
        }
        viewModelScope.launch {
            // viewModelScope runs on Dispatchers.Main.immediate, so when called on the main thread
            // isAdding is set before add returns.
            _uiState.update { it.copy(nameArErrorRes = null, isAdding = true, addErrorRes = null, addError = null) }
            repository.createSection(s.nameArInput, s.nameHeInput)
                .onSuccess { created ->
                    _uiState.update {
                        // Appends the created section and re-sorts. The inputs clear only on
                        // success, so a failed add leaves the typed text for a retry.
                        it.copy(
                            sections = SectionsLogic.inOwnerOrder(it.sections + created),
                            nameArInput = "",
                            nameHeInput = "",
                            isAdding = false,
                            messageRes = R.string.merchant_sections_added,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(isAdding = false, addErrorRes = apiErrorFallbackRes(e), addError = ApiErrorMessage.from(e))
                    }
                }
        }
    }

    // Rename dialog.
    fun requestRename(section: StoreSectionResponse) {
        // Pre-fills the dialog with the section's current names; a missing Hebrew name becomes an
        // empty string.
        _uiState.update {
            it.copy(
                renameTarget = section,
                renameArInput = section.names.ar,
                renameHeInput = section.names.he.orEmpty(),
                renameErrorRes = null,
                renameError = null,
            )
        }
    }

    fun cancelRename() {
        // The rename inputs are left as they are; the next requestRename overwrites them.
        _uiState.update { it.copy(renameTarget = null, renameErrorRes = null, renameError = null) }
    }

    fun setRenameAr(value: String) {
        _uiState.update { it.copy(renameArInput = value, renameErrorRes = null, renameError = null) }
    }

    fun setRenameHe(value: String) {
        _uiState.update { it.copy(renameHeInput = value, renameErrorRes = null, renameError = null) }
    }

    fun confirmRename() {
        val s = _uiState.value
        // With no open dialog there is nothing to confirm, and this is checked before isRenaming.
        val target = s.renameTarget ?: return
        if (s.isRenaming) return
        if (s.renameArInput.isBlank()) {
            _uiState.update { it.copy(renameErrorRes = R.string.merchant_sections_name_required) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(renameErrorRes = null, renameError = null, isRenaming = true) }
            // hadHebrew comes from target, the section as it was when the dialog opened, and is
            // passed with both inputs to build the request.
            val input = SectionsLogic.renameInput(
                nameAr = s.renameArInput,
                nameHe = s.renameHeInput,
                hadHebrew = SectionsLogic.hasHebrew(target),
            )
            repository.renameSection(target.id, input)
                .onSuccess { renamed ->
                    _uiState.update {
                        // withSection puts the server's renamed section into the list, and the
                        // dialog closes.
                        it.copy(
                            sections = SectionsLogic.withSection(it.sections, renamed),
                            renameTarget = null,
                            isRenaming = false,
                            messageRes = R.string.merchant_sections_renamed,
                        )
                    }
                }
                .onFailure { e ->
                    // Stay open with input intact.
                    _uiState.update {
                        // renameTarget stays set, so the dialog remains open with the user's input
                        // for another try.
                        it.copy(
                            renameErrorRes = apiErrorFallbackRes(e),
                            renameError = ApiErrorMessage.from(e),
                            isRenaming = false,
                        )
                    }
                }
        }
    }

    // Reorder: send the full ID list after moving one section;
    // the response drives the refreshed list.
    fun moveUp(section: StoreSectionResponse) = move(section) { sections ->
        SectionsLogic.idsAfterMovingUp(sections, section.id)
    }

    fun moveDown(section: StoreSectionResponse) = move(section) { sections ->
        SectionsLogic.idsAfterMovingDown(sections, section.id)
    }

    /**
     * The new ID order is computed from the current snapshot before launching. A null result means
     * no request is sent and the state is unchanged.
     */
    private fun move(section: StoreSectionResponse, newOrder: (List<StoreSectionResponse>) -> List<String>?) {
        val s = _uiState.value
        if (s.isReordering) return
        val ids = newOrder(s.sections) ?: return
        viewModelScope.launch {
            // Only one reorder runs at a time because of the isReordering guard.
            _uiState.update { it.copy(isReordering = true) }
            repository.reorderSections(ids)
                .onSuccess { response ->
                    _uiState.update {
                        // The server's list replaces the local order and also refreshes
                        // maxSections.
                        it.copy(
                            sections = SectionsLogic.inOwnerOrder(response.items),
                            maxSections = response.max_sections,
                            isReordering = false,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        // Failure reports through the screen-level error fields and leaves the
                        // previous order in place.
                        it.copy(isReordering = false, errorRes = apiErrorFallbackRes(e), error = ApiErrorMessage.from(e))
                    }
                }
        }
    }

    // Delete dialog.
    fun requestDelete(section: StoreSectionResponse) {
        // Only marks the target for the confirmation dialog; nothing is deleted until
        // confirmDelete.
        _uiState.update { it.copy(deleteTarget = section) }
    }

    fun cancelDelete() {
        _uiState.update { it.copy(deleteTarget = null) }
    }

    fun confirmDelete() {
        // target is captured here and its id is used for both the request and the local removal.
        val target = _uiState.value.deleteTarget ?: return
        if (_uiState.value.isDeleting) return
        viewModelScope.launch {
            _uiState.update { it.copy(isDeleting = true) }
            repository.deleteSection(target.id)
                .onSuccess {
                    _uiState.update {
                        // Removes the section locally by id instead of reloading the list.
                        it.copy(
                            sections = SectionsLogic.withoutSection(it.sections, target.id),
                            deleteTarget = null,
                            isDeleting = false,
                            messageRes = R.string.merchant_sections_deleted,
                        )
                    }
                }
                .onFailure { e ->
                    // Close the dialog and report the error.
                    _uiState.update {
                        // Unlike rename, a failed delete also clears deleteTarget and shows the
                        // error at screen level.
                        it.copy(deleteTarget = null, isDeleting = false, errorRes = apiErrorFallbackRes(e), error = ApiErrorMessage.from(e))
                    }
                }
        }
    }

    fun clearMessages() {
        // Clears only the shared one-shot fields after the UI has shown them. loadFailed and the
        // add, rename and field errors are untouched.
        _uiState.update { it.copy(errorRes = null, error = null, messageRes = null) }
    }
}
