package com.dordavex.ui.gamekit

import androidx.compose.ui.graphics.Color

// SpadesSkinColors: a single skin's color set — the felt gradient colors plus the UI surface colors — returned by DordaVexSkins.colorsFor for a given skin variant.
data class SpadesSkinColors(
    val feltTop: Color,
    val feltMid: Color,
    val feltBottom: Color,
    val panel: Color,
    val controlPanel: Color,
    val scoreChip: Color,
    val suitSelected: Color,
    val suitDefault: Color,
    val suitDisabled: Color,
    val cardBack: Color
)
