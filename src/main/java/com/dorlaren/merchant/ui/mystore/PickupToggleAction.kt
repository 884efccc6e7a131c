/*
 * Adapts setPickupEnabled to (Boolean) -> Unit, e.g. a switch callback.
 */
package com.dorlaren.merchant.ui.mystore

internal class PickupToggleAction(
    private val viewModel: PickupViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setPickupEnabled(enabled)
    }
}
