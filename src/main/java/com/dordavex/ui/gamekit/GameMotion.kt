package com.dordavex.ui.gamekit

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

/**
 * Centralised motion tokens for the Spades play experience.
 */
object GameMotion {
    /** Entrance / settle — soft bounce */
    val gentle: AnimationSpec<Float> = spring(
        dampingRatio = 0.7f,
        stiffness = 280f
    )

    /** Standard interactions */
    val standard: AnimationSpec<Float> = spring(
        dampingRatio = 0.55f,
        stiffness = 440f
    )

    /** Card motion — snappy with perceptible bounce */
    val card: AnimationSpec<Float> = spring(
        dampingRatio = 0.58f,
        stiffness = 520f
    )

    /** Press feedback — fast, snappy */
    val press: AnimationSpec<Float> = spring(
        dampingRatio = 0.6f,
        stiffness = 700f
    )

    /** Selection pop scale */
    const val SelectScale = 1.02f

    /** Press scale for interactive cards/buttons */
    const val PressScale = 0.97f

    /** Entrance animation origin scale */
    const val EntranceScale = 0.96f

    /** Modal entrance origin scale */
    const val ModalScale = 0.96f

    /** Short tween with fast-out-slow-in easing */
    fun tweenFast(): TweenSpec<Float> = tween(durationMillis = 160, easing = FastOutSlowInEasing)

    /**
     * Uses the same easing as tweenFast, but at 250 ms it runs about 1.5 times as long as
     * tweenFast's 160 ms. Like tweenFast, it builds a new TweenSpec on every call, whereas the
     * spring specs are single shared values.
     */
    fun tweenStandard(): TweenSpec<Float> = tween(durationMillis = 250, easing = FastOutSlowInEasing)
}
