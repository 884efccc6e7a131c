package com.dorlaren.core.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The app's own colours beside the Material colour scheme: brand and gold accents, placeholders,
 * muted text, and the soft background / text pairs of the four status tones.
 */
@Immutable
data class DorlarenColors(
    val brand: Color,
    val goldMid: Color,
    val goldPeak: Color,
    val skeletonBase: Color,
    val surface2: Color,
    val textMuted: Color,
    val borderStrong: Color,
    val starFilled: Color,
    val successSoft: Color,
    val successText: Color,
    val warningSoft: Color,
    val warningText: Color,
    val dangerSoft: Color,
    val dangerText: Color,
    val infoSoft: Color,
    val infoText: Color,
)

internal val LightDorlarenColors = DorlarenColors(
    brand = Color(0xFF00796B),
    goldMid = Color(0xFFC9A227),
    goldPeak = Color(0xFFF3D77A),
    skeletonBase = Color(0xFFE4E7E9),
    surface2 = Color(0xFFF2F4F5),
    textMuted = Color(0xFF5F6B72),
    borderStrong = Color(0xFF9AA5AB),
    starFilled = Color(0xFFF5A623),
    successSoft = Color(0xFFE3F4E8),
    successText = Color(0xFF1B6B34),
    warningSoft = Color(0xFFFFF3D6),
    warningText = Color(0xFF8A5A00),
    dangerSoft = Color(0xFFFDE4E2),
    dangerText = Color(0xFFB3261E),
    infoSoft = Color(0xFFE2EEFB),
    infoText = Color(0xFF1A5FA8),
)

internal val DarkDorlarenColors = DorlarenColors(
    brand = Color(0xFF4DB6AC),
    goldMid = Color(0xFFD4B04A),
    goldPeak = Color(0xFFF6E29C),
    skeletonBase = Color(0xFF2C3134),
    surface2 = Color(0xFF1E2326),
    textMuted = Color(0xFFA3AEB4),
    borderStrong = Color(0xFF6B767C),
    starFilled = Color(0xFFFFC247),
    successSoft = Color(0xFF16351F),
    successText = Color(0xFF8FD9A3),
    warningSoft = Color(0xFF3A2C0A),
    warningText = Color(0xFFF2C86B),
    dangerSoft = Color(0xFF3F1715),
    dangerText = Color(0xFFF4A7A1),
    infoSoft = Color(0xFF112A45),
    infoText = Color(0xFF9CC7F5),
)

/** Provided by [DorlarenTheme]; the light palette outside it. */
internal val LocalDorlarenColors = staticCompositionLocalOf { LightDorlarenColors }

/** Whether [DorlarenTheme] resolved to dark colours. */
internal val LocalDorlarenDarkTheme = staticCompositionLocalOf { false }

val MaterialTheme.dorlarenColors: DorlarenColors
    @Composable
    @ReadOnlyComposable
    get() = LocalDorlarenColors.current

/** The app's dark-theme flag, which follows [ThemePreference] rather than only the system setting. */
val MaterialTheme.dorlarenDarkTheme: Boolean
    @Composable
    @ReadOnlyComposable
    get() = LocalDorlarenDarkTheme.current
