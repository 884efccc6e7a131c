/*
 * Specializes the shared email-code login flow for merchants by wiring its OTP request and
 * verification to MerchantRepository and supplying merchant string resources for a missing email,
 * a missing code and fallback errors.
 */
package com.dorlaren.merchant.ui.auth

import com.dorlaren.core.auth.EmailCodeLoginViewModel
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository

class LoginViewModel(
    repository: MerchantRepository
) : EmailCodeLoginViewModel(
    requestOtp = { email -> repository.requestOtp(email) },
    verifyOtp = { email, code, requestId, termsAccepted ->
        repository.verifyOtp(email = email, code = code, requestId = requestId, termsAccepted = termsAccepted)
    },
    emailRequiredRes = R.string.merchant_login_error_email_required,
    codeRequiredRes = R.string.merchant_login_error_code_required,
    fallbackErrorRes = ::apiErrorFallbackRes,
)
