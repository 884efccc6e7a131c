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

/**
 * Drives a two-step email change: request a confirmation code for the new address, then confirm
 * it together with the request id returned by the first call.
 *
 * Everything surfaced to the merchant is a [R.string] id or a verbatim server `detail`; the typed
 * Throwables from [MerchantRepository] are mapped via [apiErrorFallbackRes].
 */
class ChangeEmailViewModel(
    private val repository: MerchantRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChangeEmailUiState())
    val uiState: StateFlow<ChangeEmailUiState> = _uiState.asStateFlow()

    fun onEmailChanged(value: String) {
        // Any edit clears the previous error.
        _uiState.update { it.copy(emailInput = value, errorMessage = null, errorRes = null) }
    }

    fun onCodeChanged(value: String) {
        _uiState.update { it.copy(codeInput = value, errorMessage = null, errorRes = null) }
    }

    /** Step 1: validate the email and request a confirmation code. */
    fun sendCode() {
        val state = _uiState.value
        if (state.isLoading) return
        val email = state.emailInput.trim()
        if (email.isEmpty()) {
            _uiState.update {
                it.copy(errorMessage = null, errorRes = R.string.merchant_change_email_email_required)
            }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null, errorRes = null) }
            repository.requestEmailChange(email)
                .onSuccess { otp ->
                    _uiState.update {
                        // Clears any code typed for an earlier request so it is not sent with the
                        // new request id.
                        it.copy(
                            isLoading = false,
                            codeInput = "",
                            sentTo = email,
                            requestId = otp.request_id,
                            step = ChangeEmailStep.CODE,
                        )
                    }
                }
                .onFailure { fail(it) }
        }
    }

    /** Step 2: exchange the code plus the new email to change it. */
    fun confirm() {
        val state = _uiState.value
        if (state.isLoading) return
        // Without a request id from step 1 there is nothing to confirm, so this is a silent no-op.
        val requestId = state.requestId ?: return
        val code = state.codeInput.trim()
        if (code.isEmpty()) {
            _uiState.update {
                it.copy(errorMessage = null, errorRes = R.string.merchant_login_error_code_required)
            }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null, errorRes = null) }
            // Uses the trimmed address the code was sent to in step 1, not emailInput, which may
            // have been edited since.
            repository.confirmEmailChange(state.sentTo, code, requestId)
                .onSuccess { user ->
                    _uiState.update {
                        // Prefers the address the server reports and keeps sentTo when it returns
                        // none.
                        it.copy(isLoading = false, step = ChangeEmailStep.DONE, sentTo = user.email ?: it.sentTo)
                    }
                }
                .onFailure { fail(it) }
        }
    }

    fun editAddress() {
        _uiState.update {
            // requestId and sentTo are kept until the next sendCode replaces them.
            it.copy(step = ChangeEmailStep.EMAIL, codeInput = "", errorMessage = null, errorRes = null)
        }
    }

    /** Surface a failure as a raw server [ChangeEmailUiState.errorMessage] or a mapped fallback. */
    private fun fail(error: Throwable) {
        // A server `detail` wins; the mapped fallback is used only when there is none, so at most
        // one of errorMessage and errorRes is ever set.
        val detail = ApiErrorMessage.from(error)
        _uiState.update {
            it.copy(
                isLoading = false,
                errorMessage = detail,
                errorRes = if (detail == null) apiErrorFallbackRes(error) else null,
            )
        }
    }
}
