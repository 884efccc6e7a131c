/*
 * Passes each edited reason note string straight to the view model's onReasonNoteChanged handler.
 */
package com.dorlaren.merchant.ui.orders

internal class OnReasonNoteChangedCallback(private val viewModel: OrderDetailViewModel) : (String) -> Unit {
    override fun invoke(note: String) {
        viewModel.onReasonNoteChanged(note)
    }
}
