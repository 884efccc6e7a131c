package com.dorlaren.core.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Corner radii: [small] for pills and chart bars, [medium] for cards and panels.
 */
object DorlarenRadius {
    val small: Dp = 8.dp
    val medium: Dp = 12.dp
}
