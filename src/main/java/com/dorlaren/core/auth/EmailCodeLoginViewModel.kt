/*
 * Runs a two-step email-code sign-in and exposes it as one LoginUiState flow. requestOtp checks
 * the trimmed email and calls send, which keeps the returned request id, moves to the OTP step and
 * starts the resend timer. verifyOtp then passes the email, code, kept request id and terms choice
 * to the exchange call. Any failure from either call goes through fail into the error fields. A
 * code request must succeed before verifyOtp, or an empty request id is sent.
 */
package com.dorlaren.core.auth

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

enum class LoginStep { EMAIL, OTP }

/**
 * A server message in [errorMessage] wins over [errorRes]. [termsRequired] comes with the code
 * request; resending opens ([canResend]) after [countdownSeconds] reach zero.
 */
data class LoginUiState(
    val step: LoginStep = LoginStep.EMAIL,
    val email: String = "",
    val code: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    @param:StringRes val errorRes: Int? = null,
    val termsRequired: Boolean = false,
    val termsAccepted: Boolean = false,
    val canResend: Boolean = false,
    val countdownSeconds: Int = 0,
)

/**
 * Email step, then code step. Apps pass their calls and string ids; errors without a server
 * message map through [fallbackErrorRes].
 */
open class EmailCodeLoginViewModel(
    requestOtp: suspend (email: String) -> Result<OtpRequestResponse>,
    verifyOtp: suspend (email: String, code: String, requestId: String, termsAccepted: Boolean) -> Result<*>,
    @StringRes private val emailRequiredRes: Int,
    @StringRes private val codeRequiredRes: Int,
    private val fallbackErrorRes: (Throwable) -> Int,
) : ViewModel() {
    /**
     * Constructor parameters are visible only in initializers, so the calls are kept as fields;
     * the new names keep them apart from the public requestOtp and verifyOtp methods.
     */
    private val sendCode = requestOtp
    private val exchangeCode = verifyOtp

    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * Set by each successful code request and may stay null when the response has none;
     * backToEmail clears it.
     */
    private var requestId: String? = null
    /**
     * The running resend timer; it is cancelled before a new one starts, after a successful verify
     * and in backToEmail.
     */
    private var countdown: Job? = null

    fun onEmailChanged(value: String) {
        // Editing clears both error fields so an old message does not outlive the input it was
        // about.
        _uiState.update { it.copy(email = value, errorMessage = null, errorRes = null) }
    }

    fun onCodeChanged(value: String) {
        _uiState.update { it.copy(code = value, errorMessage = null, errorRes = null) }
    }

    fun onTermsAcceptedChanged(accepted: Boolean) {
        _uiState.update { it.copy(termsAccepted = accepted) }
    }

    fun requestOtp() {
        val state = _uiState.value
        // A call in flight blocks a second request.
        if (state.isLoading) return
        val email = state.email.trim()
        if (email.isEmpty()) {
            _uiState.update { it.copy(errorMessage = null, errorRes = emailRequiredRes) }
            return
        }
        send(email)
    }

    /** Available once the countdown has ended. */
    fun resendOtp() {
        val state = _uiState.value
        // Only after the countdown has reached zero; the email step's address is sent again.
        if (state.isLoading || !state.canResend) return
        send(state.email.trim())
    }

    fun verifyOtp(onSuccess: () -> Unit) {
        val state = _uiState.value
        if (state.isLoading) return
        val code = state.code.trim()
        if (code.isEmpty()) {
            _uiState.update { it.copy(errorMessage = null, errorRes = codeRequiredRes) }
            return
        }
        // Returns without an error, so the state stays as it is until the terms are accepted.
        if (state.termsRequired && !state.termsAccepted) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null, errorRes = null) }
            // A null request id is sent as an empty string.
            exchangeCode(state.email.trim(), code, requestId.orEmpty(), state.termsAccepted)
                .onSuccess {
                    // Stops the timer so it no longer writes to the state after sign-in.
                    countdown?.cancel()
                    _uiState.update { it.copy(isLoading = false) }
                    onSuccess()
                }
                .onFailure(::fail)
        }
    }

    fun backToEmail() {
        countdown?.cancel()
        requestId = null
        _uiState.update {
            // A fresh state that keeps only the email; code, terms, errors and countdown go back
            // to their defaults.
            LoginUiState(email = it.email)
        }
    }

    private fun send(email: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null, errorRes = null) }
            sendCode(email)
                .onSuccess { response ->
                    requestId = response.request_id
                    _uiState.update {
                        it.copy(
                            step = LoginStep.OTP,
                            isLoading = false,
                            termsRequired = response.terms_required,
                        )
                    }
                    // Every successful send, resends included, restarts the timer from the full
                    // count.
                    startCountdown()
                }
                .onFailure(::fail)
        }
    }

    private fun startCountdown() {
        countdown?.cancel()
        countdown = viewModelScope.launch {
            // Shows 60, 59 … 1, each for one second, so resending opens about 60 seconds after the
            // code was sent.
            for (seconds in RESEND_AFTER_SECONDS downTo 1) {
                _uiState.update { it.copy(canResend = false, countdownSeconds = seconds) }
                delay(1_000)
            }
            _uiState.update { it.copy(canResend = true, countdownSeconds = 0) }
        }
    }

    private fun fail(error: Throwable) {
        // A server message fills errorMessage; without one, fallbackErrorRes picks a string id, so
        // only one error field is ever set.
        val message = ApiErrorMessage.from(error)
        _uiState.update {
            it.copy(
                isLoading = false,
                errorMessage = message,
                errorRes = if (message == null) fallbackErrorRes(error) else null,
            )
        }
    }

    private companion object {
        const val RESEND_AFTER_SECONDS = 60
    }
}
