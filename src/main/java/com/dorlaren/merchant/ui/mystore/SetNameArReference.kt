package com.dorlaren.merchant.ui.mystore

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [StoreProfileViewModel.setNameAr]. */
internal class SetNameArReference(viewModel: Any) : FunctionReferenceImpl(1, viewModel, StoreProfileViewModel::class.java, "setNameAr", "setNameAr(Ljava/lang/String;)V", 0), Function1<String, Unit> {
    /**
     * The receiver is cast on each call, so a wrong receiver fails only when invoked.
     */
    override fun invoke(p0: String) {
        (receiver as StoreProfileViewModel).setNameAr(p0)
    }

}
