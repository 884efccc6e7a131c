package com.dorlaren.merchant.ui.mystore

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The amount stays a String here; this reference converts nothing before calling updateFreeAbove.
 */
private class UpdateFreeAboveReference(receiver: Any) : FunctionReferenceImpl(
    2,
    receiver,
    ServiceTownsViewModel::class.java,
    "updateFreeAbove",
    "updateFreeAbove(Ljava/lang/String;Ljava/lang/String;)V",
    0,
), (String, String) -> Unit {
    override fun invoke(town: String, amount: String) {
        (receiver as ServiceTownsViewModel).updateFreeAbove(town, amount)
    }
}
