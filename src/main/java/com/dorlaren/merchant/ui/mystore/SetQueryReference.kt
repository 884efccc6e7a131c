package com.dorlaren.merchant.ui.mystore

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to setQuery; the arity of 1 and the descriptor must match invoke.
 */
private class SetQueryReference(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    ServiceTownsViewModel::class.java,
    "setQuery",
    "setQuery(Ljava/lang/String;)V",
    0,
), (String) -> Unit {
    override fun invoke(query: String) {
        (receiver as ServiceTownsViewModel).setQuery(query)
    }
}
