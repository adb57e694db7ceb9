/*
 * Plays a card's shake-and-ripple feedback as one suspending sequence. The horizontal offset steps
 * through its keyframes first, then the ripple runs from zero to one, and each animateTo finishes
 * before the next one starts.
 */
package com.dordavex.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableIntState

internal suspend fun suitCardShake(
    effectsEnabled: Boolean,
    ripple: Animatable<Float, AnimationVector1D>,
    reducedMotion: Boolean,
    shakeX: Animatable<Float, AnimationVector1D>,
    shakeTick: MutableIntState,
) {
    // A tick still at zero, or effects turned off, returns before either animation is touched.
    if (shakeTick.intValue == 0 || !effectsEnabled) return
    ripple.snapTo(0f)
    // Full damped shake normally; a single small nudge when reduced motion is requested.
    if (!reducedMotion) {
        shakeX.animateTo(8f, tween(38))
        shakeX.animateTo(-7f, tween(38))
        shakeX.animateTo(5f, tween(38))
        shakeX.animateTo(-3f, tween(38))
        shakeX.animateTo(0f, tween(72, easing = FastOutSlowInEasing))
    } else {
        shakeX.animateTo(3f, tween(55))
        shakeX.animateTo(0f, tween(90))
    }
    // The ripple starts only once the shake has settled at 0. The whole sequence lasts 38×4+72+430
    // = 654 ms, or 55+90+260 = 405 ms with reduced motion.
    ripple.animateTo(1f, tween(if (reducedMotion) 260 else 430, easing = FastOutSlowInEasing))
}
