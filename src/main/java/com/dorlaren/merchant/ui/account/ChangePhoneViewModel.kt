/*
 * Drives a screen that shows the merchant's current phone number and saves a new one through
 * MerchantRepository, publishing every change as one immutable ChangePhoneUiState in a StateFlow.
 * Construction starts loading the current number. The UI then sends edits to onPhoneChanged and
 * calls save, and each result is merged back into the same state. Every update copies the previous
 * state, so fields a copy doesn't name keep their values.
 */
package com.dorlaren.merchant.ui.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChangePhoneViewModel(private val repository: MerchantRepository) : ViewModel() {

    /**
     * Starting with isLoadingCurrent true means the first collected state already shows loading,
     * before init's request has run.
     */
    private val _uiState = MutableStateFlow(ChangePhoneUiState(isLoadingCurrent = true))
    val uiState: StateFlow<ChangePhoneUiState> = _uiState.asStateFlow()

    init {
        loadCurrent()
    }

    fun loadCurrent() {
        // Clearing currentLoadFailed lets this call also serve as a retry that hides an earlier
        // failure state.
        _uiState.update { it.copy(isLoadingCurrent = true, currentLoadFailed = false) }
        viewModelScope.launch {
            repository.getOwnPhone()
                .onSuccess { phone ->
                    _uiState.update {
                        it.copy(
                            currentPhone = phone.phone,
                            isLoadingCurrent = false,
                            currentLoadFailed = false,
                        )
                    }
                }
                .onFailure {
                    _uiState.update {
                        it.copy(
                            isLoadingCurrent = false,
                            currentLoadFailed = true,
                        )
                    }
                }
        }
    }

    fun onPhoneChanged(value: String) {
        // Typing clears both error fields, so a stale error disappears as soon as the user edits;
        // the saved flag is left unchanged.
        _uiState.update {
            it.copy(
                phoneInput = value,
                errorMessage = null,
                errorRes = null,
            )
        }
    }

    fun save() {
        val state = _uiState.value
        if (state.isSaving) return
        // Input is trimmed first, so whitespace-only input counts as empty and sets the required
        // error without calling the repository.
        val phone = state.phoneInput.trim()
        if (phone.isEmpty()) {
            _uiState.update { it.copy(errorMessage = null, errorRes = R.string.merchant_change_phone_required) }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, errorRes = null, errorMessage = null) }
            repository.saveOwnPhone(phone)
                .onSuccess { saved ->
                    val normalized = saved.phone ?: phone
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            saved = true,
                            currentPhone = normalized,
                            phoneInput = normalized,
                        )
                    }
                }
                .onFailure { throwable -> fail(throwable) }
        }
    }

    // Validation errors get a dedicated message; otherwise the server text is shown, or a fallback resource.
    private fun fail(error: Throwable) {
        val details = ApiErrorMessage.details(error)
        val isValidation = details?.code == VALIDATION_FAILED_CODE
        _uiState.update {
            it.copy(
                isSaving = false,
                errorRes = when {
                    isValidation -> R.string.merchant_change_phone_invalid
                    // A server message outside validation leaves errorRes null so the UI shows
                    // that text; with no details at all, the fallback resource is derived from the
                    // throwable.
                    details?.message != null -> null
                    else -> apiErrorFallbackRes(error)
                },
                errorMessage = details?.message.takeUnless { isValidation },
            )
        }
    }

    private companion object {
        const val VALIDATION_FAILED_CODE = "validation_failed"
    }
}
