/*
 * Exposes the view model's setStoreMinimum as a (String) -> Unit callback.
 */
package com.dorlaren.merchant.ui.mystore

internal fun StoreMinimumSetter(viewModel: ServiceTownsViewModel): (String) -> Unit =
    viewModel::setStoreMinimum
