/*
 * Lists the two app-wide theme choices with their user-facing labels.
 */
package com.dordavex.ui.theme

/**
 * User-selectable app-wide theme.
 */
enum class SpadesThemeOption(val displayName: String) {
    CASINO_CLASSIC("Casino Classic"),
    MODERN_NEON("Modern Neon")
}
