/*
 * Resolves a ThemePreference to one dark flag and uses that flag for everything it provides: the
 * app palette and the flag itself as composition locals, then MaterialTheme with the matching
 * Material scheme. Because a single flag drives both, dorlarenColors and MaterialTheme.colorScheme
 * are always either both light or both dark.
 */
package com.dorlaren.core.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

/**
 * Only these roles are overridden, and the rest keep lightColorScheme's defaults; primary reuses
 * the light palette's brand, so Material primary matches dorlarenColors.brand.
 */
private val LightScheme = lightColorScheme(
    primary = LightDorlarenColors.brand,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFB2DFDB),
    onPrimaryContainer = Color(0xFF00201C),
    secondary = Color(0xFF7A5C00),
    onSecondary = Color.White,
)

/**
 * Dark counterpart of LightScheme, with primary taken from the dark palette's brand.
 */
private val DarkScheme = darkColorScheme(
    primary = DarkDorlarenColors.brand,
    onPrimary = Color(0xFF003731),
    primaryContainer = Color(0xFF005048),
    onPrimaryContainer = Color(0xFFB2DFDB),
    secondary = Color(0xFFE9C46A),
    onSecondary = Color(0xFF3F2E00),
)

/**
 * The app theme: the Material colour scheme plus [dorlarenColors] and [dorlarenDarkTheme], light
 * or dark as [themePreference] says ([ThemePreference.FollowDevice] follows the system setting).
 */
@Composable
fun DorlarenTheme(
    themePreference: ThemePreference = ThemePreference.FollowDevice,
    content: @Composable () -> Unit,
) {
    // FollowDevice is the only case that reads the system setting; Light and Dark ignore it.
    val darkTheme = when (themePreference) {
        ThemePreference.FollowDevice -> isSystemInDarkTheme()
        ThemePreference.Light -> false
        ThemePreference.Dark -> true
    }
    // These are static locals, so a change of darkTheme recomposes everything inside this
    // provider.
    CompositionLocalProvider(
        LocalDorlarenColors provides if (darkTheme) DarkDorlarenColors else LightDorlarenColors,
        LocalDorlarenDarkTheme provides darkTheme,
    ) {
        MaterialTheme(
            colorScheme = if (darkTheme) DarkScheme else LightScheme,
            content = content,
        )
    }
}
