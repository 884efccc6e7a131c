package com.dorlaren.merchant.ui.mystore

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [StoreProfileViewModel.setPhone]. */
internal class SetPhoneReference(viewModel: Any) : FunctionReferenceImpl(1, viewModel, StoreProfileViewModel::class.java, "setPhone", "setPhone(Ljava/lang/String;)V", 0), Function1<String, Unit> {
    /**
     * The cast is repeated each invocation, so a wrong receiver fails only when called.
     */
    override fun invoke(p0: String) {
        (receiver as StoreProfileViewModel).setPhone(p0)
    }

}
