package com.dorlaren.merchant.ui.mystore

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 2 matches invoke's two parameters; Z in the descriptor is the Boolean active flag.
 */
private class ToggleTownActiveReference(receiver: Any) : FunctionReferenceImpl(
    2,
    receiver,
    ServiceTownsViewModel::class.java,
    "toggleTownActive",
    "toggleTownActive(Ljava/lang/String;Z)V",
    0,
), (String, Boolean) -> Unit {
    override fun invoke(town: String, active: Boolean) {
        (receiver as ServiceTownsViewModel).toggleTownActive(town, active)
    }
}
