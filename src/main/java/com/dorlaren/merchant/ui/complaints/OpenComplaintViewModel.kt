/*
 * Drives the open-complaint form for one order through a single MutableStateFlow. Each setter also
 * clears that field's validation error. submit checks the fields locally, then calls
 * createComplaint in viewModelScope and stores either the new complaint id or the error details.
 */
package com.dorlaren.merchant.ui.complaints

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

class OpenComplaintViewModel(
    private val orderId: String,
    private val repository: MerchantRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(OpenComplaintUiState())
    val uiState: StateFlow<OpenComplaintUiState> = _uiState.asStateFlow()

    fun selectCategory(category: String) =
        _uiState.update { it.copy(category = category, categoryErrorRes = null) }

    fun updateText(text: String) =
        _uiState.update { it.copy(text = text, textErrorRes = null) }

    fun submit() {
        val state = _uiState.value
        // Returns early while an earlier submission is still running.
        if (state.isSubmitting) return

        val category = state.category
        // Text is trimmed before it is checked and before it is sent, so "  hi " is submitted as
        // "hi" and input made only of spaces fails the check.
        val text = state.text.trim()

        val categoryError = if (category == null) R.string.merchant_open_complaint_category_required else null
        val textError = if (text.isBlank()) R.string.merchant_open_complaint_text_required else null

        // Both field errors are written together, and a field that passes gets null, so errors
        // left from an earlier attempt are cleared.
        if (categoryError != null || textError != null) {
            _uiState.update { it.copy(categoryErrorRes = categoryError, textErrorRes = textError) }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, errorRes = null, errorMessage = null) }
            // The non-null assertion holds because a null category returned early above.
            repository.createComplaint(orderId, category!!, text)
                .onSuccess { complaint ->
                    _uiState.update { it.copy(isSubmitting = false, createdComplaintId = complaint.id) }
                }.onFailure { e ->
                    _uiState.update {
                        // Stores both the fallback resource and the parsed message for the same
                        // failure.
                        it.copy(
                            isSubmitting = false,
                            errorRes = apiErrorFallbackRes(e),
                            errorMessage = ApiErrorMessage.from(e),
                        )
                    }
                }
        }
    }

    fun clearError() = _uiState.update { it.copy(errorRes = null, errorMessage = null) }
}
