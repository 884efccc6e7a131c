package com.dorlaren.merchant.ui.mystore

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 matches invoke; the fee text goes to applyFeeToAllActive unchanged.
 */
private class ApplyFeeToAllActiveReference(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    ServiceTownsViewModel::class.java,
    "applyFeeToAllActive",
    "applyFeeToAllActive(Ljava/lang/String;)V",
    0,
), (String) -> Unit {
    override fun invoke(fee: String) {
        (receiver as ServiceTownsViewModel).applyFeeToAllActive(fee)
    }
}
