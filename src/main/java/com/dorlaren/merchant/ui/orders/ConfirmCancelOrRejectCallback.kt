/*
 * Wraps the view model's confirmCancelOrReject call as a no-argument function value.
 */
package com.dorlaren.merchant.ui.orders

internal class ConfirmCancelOrRejectCallback(private val viewModel: OrderDetailViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.confirmCancelOrReject()
    }
}
