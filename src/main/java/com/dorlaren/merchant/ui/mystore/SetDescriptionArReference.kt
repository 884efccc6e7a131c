package com.dorlaren.merchant.ui.mystore

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [StoreProfileViewModel.setDescriptionAr]. */
internal class SetDescriptionArReference(viewModel: Any) : FunctionReferenceImpl(1, viewModel, StoreProfileViewModel::class.java, "setDescriptionAr", "setDescriptionAr(Ljava/lang/String;)V", 0), Function1<String, Unit> {
    /**
     * The cast runs per call, so a wrong receiver type surfaces only when invoked, not when
     * constructed.
     */
    override fun invoke(p0: String) {
        (receiver as StoreProfileViewModel).setDescriptionAr(p0)
    }

}
