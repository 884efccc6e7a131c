/*
 * Forwards the chosen reason string to the view model's onReasonSelected as a function value.
 */
package com.dorlaren.merchant.ui.orders

internal class OnReasonSelectedCallback(private val viewModel: OrderDetailViewModel) : (String) -> Unit {
    override fun invoke(reason: String) {
        viewModel.onReasonSelected(reason)
    }
}
