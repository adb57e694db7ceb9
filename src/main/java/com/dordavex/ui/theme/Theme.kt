/*
 * Picks a dark Material color scheme and a matching set of visuals from one theme option, then
 * provides the visuals and the chosen card back through composition locals around MaterialTheme.
 * Both choices key off the same option, so colors and visuals always switch together.
 */
package com.dordavex.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/**
 * The two schemes share the red secondary and gold tertiary and differ only in primary,
 * background, surface and onTertiary.
 */
private val neonScheme = darkColorScheme(
    primary = Blue650,
    onPrimary = White,
    secondary = Red400,
    onSecondary = White,
    tertiary = Gold400,
    onTertiary = Navy950,
    background = Navy950,
    onBackground = White,
    surface = Navy850,
    onSurface = White
)

private val casinoScheme = darkColorScheme(
    primary = ColorEmerald,
    onPrimary = White,
    secondary = Red400,
    onSecondary = White,
    tertiary = Gold400,
    onTertiary = Forest950,
    background = Forest950,
    onBackground = White,
    surface = Forest850,
    onSurface = White
)

@Composable
fun SpadesTheme(
    themeOption: SpadesThemeOption = SpadesThemeOption.MODERN_NEON,
    selectedCardBack: CardBackOption = CardBackOption.BLUE_GOLD,
    content: @Composable () -> Unit
) {
    val colorScheme = when (themeOption) {
        SpadesThemeOption.MODERN_NEON -> neonScheme
        SpadesThemeOption.CASINO_CLASSIC -> casinoScheme
    }
    val visuals = when (themeOption) {
        SpadesThemeOption.MODERN_NEON -> NeonVisuals
        SpadesThemeOption.CASINO_CLASSIC -> CasinoVisuals
    }

    // The locals are provided outside MaterialTheme, so any content can read LocalSpadesVisuals
    // and LocalCardBackOption alongside the Material colors.
    CompositionLocalProvider(
        LocalSpadesVisuals provides visuals,
        LocalCardBackOption provides selectedCardBack
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}
