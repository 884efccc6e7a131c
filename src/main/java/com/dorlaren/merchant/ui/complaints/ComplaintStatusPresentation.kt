/*
 * Pairs a status label resource with the tone used to style it.
 */
package com.dorlaren.merchant.ui.complaints

import androidx.annotation.StringRes
import com.dorlaren.merchant.ui.components.StatusTone

data class ComplaintStatusPresentation(
    @StringRes val labelRes: Int,
    val tone: StatusTone,
)
