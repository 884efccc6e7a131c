package com.dorlaren.core.ui

import java.text.NumberFormat

/** The count with the default locale's digits and grouping (e.g. 1,234). */
fun Int.formatCount(): String = NumberFormat.getIntegerInstance().format(this)
