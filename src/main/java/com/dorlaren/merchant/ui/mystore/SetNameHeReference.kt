package com.dorlaren.merchant.ui.mystore

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [StoreProfileViewModel.setNameHe]. */
internal class SetNameHeReference(viewModel: Any) : FunctionReferenceImpl(1, viewModel, StoreProfileViewModel::class.java, "setNameHe", "setNameHe(Ljava/lang/String;)V", 0), Function1<String, Unit> {
    /**
     * The constructor accepts Any, so a non-StoreProfileViewModel receiver throws here, on
     * invocation.
     */
    override fun invoke(p0: String) {
        (receiver as StoreProfileViewModel).setNameHe(p0)
    }

}
