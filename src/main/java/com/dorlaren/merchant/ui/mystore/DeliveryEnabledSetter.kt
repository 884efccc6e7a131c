/*
 * Exposes the view model's setDeliveryEnabled as a plain (Boolean) -> Unit callback.
 */
package com.dorlaren.merchant.ui.mystore

internal fun DeliveryEnabledSetter(viewModel: ServiceTownsViewModel): (Boolean) -> Unit =
    viewModel::setDeliveryEnabled
