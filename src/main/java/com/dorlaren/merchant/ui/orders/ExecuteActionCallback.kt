/*
 * Forwards an action string from the UI to the view model's executeAction as a one-argument
 * function.
 */
package com.dorlaren.merchant.ui.orders

internal class ExecuteActionCallback(private val viewModel: OrderDetailViewModel) : (String) -> Unit {
    override fun invoke(action: String) {
        viewModel.executeAction(action)
    }
}
