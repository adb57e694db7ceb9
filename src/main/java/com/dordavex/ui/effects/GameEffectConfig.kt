package com.dordavex.ui.effects

/**
 * Presentation-effects switches. Visual, sound and haptic effects are on by
 * default; [reducedMotion] is off by default.
 */
data class GameEffectConfig(
    val visualEffectsEnabled: Boolean = true,
    val soundEffectsEnabled: Boolean = true,
    val hapticsEnabled: Boolean = true,
    val reducedMotion: Boolean = false,
)
