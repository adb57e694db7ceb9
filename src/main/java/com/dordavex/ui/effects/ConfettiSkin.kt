package com.dordavex.ui.effects

import androidx.compose.ui.graphics.Color

/** Visual skin for confetti-style effects. */
data class ConfettiSkin(
    val colors: List<Color>,
    val glyphs: List<String>,
    /** Override how long the particle stream runs; `null` keeps the default. */
    val durationMs: Int? = null,
)
