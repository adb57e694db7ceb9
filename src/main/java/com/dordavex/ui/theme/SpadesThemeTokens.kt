/*
 * Gives composables one place to read the current skin and card back from their composition
 * locals.
 */
package com.dordavex.ui.theme

import androidx.compose.runtime.Composable

object SpadesThemeTokens {
    val visuals: SpadesVisuals
        @Composable
        get() = LocalSpadesVisuals.current
    val cardBackOption: CardBackOption
        @Composable
        get() = LocalCardBackOption.current
}
