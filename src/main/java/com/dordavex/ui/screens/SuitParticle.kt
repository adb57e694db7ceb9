package com.dordavex.ui.screens

/** A floating card-suit particle. */
internal data class SuitParticle(
    val x: Float,   // horizontal position
    val y: Float,   // vertical position
    val vy: Float,  // vertical speed
    val sizeSp: Float,
    val alpha: Float,
    val symbol: String,
)
