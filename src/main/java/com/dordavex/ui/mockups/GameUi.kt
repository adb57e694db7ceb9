/*
 * Collects shared design tokens for the mockup screens: colours, corner radii, spacing in dp and
 * spring specs. The object is internal, so these constants are visible only within this module.
 */
package com.dordavex.ui.mockups

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal object GameUi {
    val Felt = Color(0xFF072114)
    val FeltDark = Color(0xFF04120C)
    val CasinoGold = Color(0xFFE7B75F)
    val NeonBlue = Color(0xFF3182FF)
    val NeonCyan = Color(0xFF56D6FF)
    val Danger = Color(0xFFD54B4B)
    val Success = Color(0xFF46B36B)
    val Warning = Color(0xFFE09A36)
    val Ink = Color(0xFF08111F)
    /**
     * Alpha is the top byte, so 0xF2 leaves Surface slightly translucent, while SurfaceSoft at
     * 0x66 is about 40% opaque.
     */
    val Surface = Color(0xF2151C2A)
    val SurfaceStrong = Color(0xFA111827)
    val SurfaceSoft = Color(0x6618273A)
    val Border = Color.White.copy(alpha = 0.14f)

    // Radius tokens
    val R4: Dp = 4.dp
    val R6: Dp = 6.dp
    val R8: Dp = 8.dp
    val R10: Dp = 10.dp
    val R16: Dp = 16.dp

    // Space tokens
    val S2: Dp = 2.dp
    val S4: Dp = 4.dp
    val S6: Dp = 6.dp
    val S8: Dp = 8.dp
    val S10: Dp = 10.dp
    val S12: Dp = 12.dp
    val S16: Dp = 16.dp

    // Motion tokens
    val PressSpring: SpringSpec<Float> = spring(dampingRatio = 0.6f, stiffness = 700f)
    val StandardSpring: SpringSpec<Float> = spring(dampingRatio = 0.55f, stiffness = 440f)
}
