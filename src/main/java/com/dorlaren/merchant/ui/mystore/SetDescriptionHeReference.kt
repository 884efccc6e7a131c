package com.dorlaren.merchant.ui.mystore

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [StoreProfileViewModel.setDescriptionHe]. */
internal class SetDescriptionHeReference(viewModel: Any) : FunctionReferenceImpl(1, viewModel, StoreProfileViewModel::class.java, "setDescriptionHe", "setDescriptionHe(Ljava/lang/String;)V", 0), Function1<String, Unit> {
    /**
     * The receiver is typed Any, so a wrong receiver throws ClassCastException here, at call time.
     */
    override fun invoke(p0: String) {
        (receiver as StoreProfileViewModel).setDescriptionHe(p0)
    }

}
