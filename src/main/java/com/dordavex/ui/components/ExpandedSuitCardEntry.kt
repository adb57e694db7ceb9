package com.dordavex.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

// Staggered entry: each card waits a little longer than the previous one, capped at 180 ms.
internal suspend fun expandedSuitCardEntry(entry: Animatable<Float, AnimationVector1D>, index: Int) {
    entry.snapTo(0f)
    // Index 3 waits 102 ms; from index 6 on (204 ms) the wait is held at 180 ms.
    delay((index * 34L).coerceAtMost(180L))
    entry.animateTo(1f, tween(260, easing = FastOutSlowInEasing))
}
