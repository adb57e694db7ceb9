package com.dordavex.ui.gamekit

import androidx.compose.ui.graphics.Color

// The built-in DordaVexSkins catalog: maps each SpadesSkinVariant to its matching set of colors.
object DordaVexSkins {
    // 'Modern Neon' — a dark navy palette.
    val ModernNeon = SpadesSkinColors(
        feltTop = Color(0xFF050E1F),
        feltMid = Color(0xFF0A1E3E),
        feltBottom = Color(0xFF040B19),
        panel = Color(0xF00A1B3A),
        controlPanel = Color(0xF2071631),
        scoreChip = Color(0xFF1C4FA8),
        suitSelected = Color(0xFF1D4EA2),
        suitDefault = Color(0xFF0D2B5C),
        suitDisabled = Color(0xFF1A2740),
        cardBack = Color(0xFF123B82)
    )

    // 'Casino Classic' — a green felt palette.
    val CasinoClassic = SpadesSkinColors(
        feltTop = Color(0xFF11321D),
        feltMid = Color(0xFF1A4D2A),
        feltBottom = Color(0xFF0E2A19),
        panel = Color(0xED1C2F24),
        controlPanel = Color(0xF20D2318),
        scoreChip = Color(0xFF2A7A46),
        suitSelected = Color(0xFF3A8B53),
        suitDefault = Color(0xFF214E33),
        suitDisabled = Color(0xFF1B2D22),
        cardBack = Color(0xFF2A6B40)
    )

    /**
     * The when has no else branch, so a new SpadesSkinVariant entry will not compile until it gets
     * a palette here.
     */
    fun colorsFor(variant: SpadesSkinVariant): SpadesSkinColors =
        when (variant) {
            // Returns the shared ModernNeon instance, so every caller of one variant gets the same
            // SpadesSkinColors object.
            SpadesSkinVariant.ModernNeon -> ModernNeon
            SpadesSkinVariant.CasinoClassic -> CasinoClassic
        }
}
