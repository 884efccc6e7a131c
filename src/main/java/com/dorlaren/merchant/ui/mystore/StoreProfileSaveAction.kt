/*
 * Adapts viewModel.save into a plain () -> Unit callback.
 */
package com.dorlaren.merchant.ui.mystore

internal class StoreProfileSaveAction(
    private val viewModel: StoreProfileViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.save()
    }
}
