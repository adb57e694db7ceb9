package com.dordavex.ui.effects

import androidx.compose.ui.graphics.Color

/**
 * Internal data class, so specs with equal fields compare and hash equal.
 */
internal data class ConfettiSpec(
    val count: Int,
    val colors: List<Color>,
    val glyphs: List<String>,
    val durationMs: Int,
    val fromTop: Boolean,
)
