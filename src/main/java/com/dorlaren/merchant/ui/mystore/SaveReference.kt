package com.dorlaren.merchant.ui.mystore

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 and the descriptor save()V: a call with no arguments that returns nothing.
 */
private class SaveReference(receiver: Any) : FunctionReferenceImpl(
    0,
    receiver,
    ServiceTownsViewModel::class.java,
    "save",
    "save()V",
    0,
), () -> Unit {
    override fun invoke() {
        (receiver as ServiceTownsViewModel).save()
    }
}
