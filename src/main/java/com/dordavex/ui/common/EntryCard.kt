package com.dordavex.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import com.dordavex.ui.gamekit.GameMotion
import kotlinx.coroutines.delay

/**
 * Fades and scales [content] in when it first appears. Each [index] starts 60 ms after the one
 * before, so a list of cards enters in display order.
 */
@Composable
fun EntryCard(
    index: Int,
    content: @Composable () -> Unit,
) {
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        delay(index * 60L)
        progress.animateTo(1f, GameMotion.gentle)
    }
    // The spring overshoots 1, so alpha is clamped while the scale may pop slightly past full size.
    Box(
        Modifier.graphicsLayer {
            alpha = progress.value.coerceIn(0f, 1f)
            val scale = GameMotion.EntranceScale + (1f - GameMotion.EntranceScale) * progress.value
            scaleX = scale
            scaleY = scale
        },
    ) {
        content()
    }
}
