package com.dordavex.ui.effects

import androidx.compose.ui.graphics.Color

/** Visual skin for the Boston effect: beam gradient, ray and ring colors. */
data class BostonSkin(
    val beamColors: List<Color>,
    val rayColor: Color,
    val ringColor: Color,
) {
    companion object {
        /**
         * Five-stop symmetric gradient: transparent at both ends, faint at the shoulders,
         * near-opaque at the center.
         */
        val Default = BostonSkin(
            beamColors = listOf(
                Color.Transparent,
                Color(0x44FFF2B8),
                Color(0xDDFFD86B),
                Color(0x44FFF2B8),
                Color.Transparent,
            ),
            rayColor = Color(0xFFFFE39A),
            ringColor = Color(0xFFFFD86B),
        )
    }
}
