package com.dordavex.ui.effects

import androidx.compose.ui.graphics.Color

/** A single particle in the confetti simulation. */
@Suppress("unused")
private data class ConfettiPiece(
    val x: Float,
    val y: Float,
    val vx: Float,
    val vy: Float,
    val rotation: Float,
    val angularVelocity: Float,
    val sizePx: Float,
    val color: Color,
    val glyph: String?,
    val alpha: Float = 1f,
)
