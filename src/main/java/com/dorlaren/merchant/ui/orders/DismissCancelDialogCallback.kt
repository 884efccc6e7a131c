/*
 * Adapts the view model's dismissCancelDialog call into a plain no-argument function value.
 */
package com.dorlaren.merchant.ui.orders

internal class DismissCancelDialogCallback(private val viewModel: OrderDetailViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissCancelDialog()
    }
}
