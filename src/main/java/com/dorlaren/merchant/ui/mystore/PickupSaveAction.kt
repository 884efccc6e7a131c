/*
 * Adapts viewModel.save() to a plain no-argument function, e.g. for onClick.
 */
package com.dorlaren.merchant.ui.mystore

internal class PickupSaveAction(
    private val viewModel: PickupViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.save()
    }
}
