package com.dorlaren.merchant.ui.mystore

import kotlin.jvm.internal.FunctionReferenceImpl

private class UpdateFeeReference(receiver: Any) : FunctionReferenceImpl(
    2,
    receiver,
    ServiceTownsViewModel::class.java,
    "updateFee",
    "updateFee(Ljava/lang/String;Ljava/lang/String;)V",
    0,
), (String, String) -> Unit {
    /**
     * Throws ClassCastException if the bound receiver is not a ServiceTownsViewModel.
     */
    override fun invoke(town: String, fee: String) {
        (receiver as ServiceTownsViewModel).updateFee(town, fee)
    }
}
