/*
 * Change-email screen state, starting at EMAIL with empty inputs and no request id; an error may
 * be text or a resource id.
 */
package com.dorlaren.merchant.ui.account

data class ChangeEmailUiState(
    val step: ChangeEmailStep = ChangeEmailStep.EMAIL,
    val emailInput: String = "",
    val codeInput: String = "",
    val sentTo: String = "",
    val requestId: String? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val errorRes: Int? = null
)
