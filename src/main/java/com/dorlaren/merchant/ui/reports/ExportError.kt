/*
 * Holds an error's string resource id and an optional message, null by default.
 */
package com.dorlaren.merchant.ui.reports

import androidx.annotation.StringRes

data class ExportError(@StringRes val messageRes: Int, val message: String? = null)
