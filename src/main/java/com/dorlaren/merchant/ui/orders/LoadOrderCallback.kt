/*
 * Function value that asks the view model to load the order each time it is invoked.
 */
package com.dorlaren.merchant.ui.orders

internal class LoadOrderCallback(private val viewModel: OrderDetailViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.loadOrder()
    }
}
