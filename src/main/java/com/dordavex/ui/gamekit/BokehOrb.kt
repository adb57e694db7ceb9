package com.dordavex.ui.gamekit

import androidx.compose.ui.graphics.Color

/**
 * Parameters for one drifting circular light orb: colour, origin, size
 * relative to the drawing area, drift, phase, cycle count, direction and alpha.
 */
internal data class BokehOrb(
    val color: Color,
    val originX: Float,
    val originY: Float,
    val radiusFraction: Float,
    val driftX: Float,
    val driftY: Float,
    val phaseOffset: Float,
    val cycles: Int,
    val direction: Float,
    val alpha: Float,
)
