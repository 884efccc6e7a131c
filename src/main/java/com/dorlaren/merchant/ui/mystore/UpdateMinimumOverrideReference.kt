package com.dorlaren.merchant.ui.mystore

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The name and descriptor must match updateMinimumOverride exactly, since reflection on this
 * reference resolves by them.
 */
private class UpdateMinimumOverrideReference(receiver: Any) : FunctionReferenceImpl(
    2,
    receiver,
    ServiceTownsViewModel::class.java,
    "updateMinimumOverride",
    "updateMinimumOverride(Ljava/lang/String;Ljava/lang/String;)V",
    0,
), (String, String) -> Unit {
    override fun invoke(town: String, amount: String) {
        (receiver as ServiceTownsViewModel).updateMinimumOverride(town, amount)
    }
}
