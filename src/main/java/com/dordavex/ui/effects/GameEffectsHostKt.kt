package com.dordavex.ui.effects

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.delay

@Composable
private fun CutBadge(
    eventId: Long,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    var visible by remember { mutableStateOf(false) }
    val shakeX = remember { Animatable(0f) }
    val scale = remember { Animatable(0.72f) }
    // Keyed on eventId, so a new event restarts the whole sequence, but the remembered animatables
    // keep their last values.
    LaunchedEffect(eventId) {
        soundPlayer.play(GameSound.Cut)
        visible = true
        scale.animateTo(1.08f, spring(dampingRatio = 0.45f, stiffness = 560f))
        scale.animateTo(1f, tween(80))
        // Short horizontal shake, skipped when motion is reduced
        if (!config.reducedMotion) {
            shakeX.animateTo(7f, tween(38))
            shakeX.animateTo(-6f, tween(38))
            shakeX.animateTo(3f, tween(38))
            shakeX.animateTo(0f, tween(48))
        }
        delay(860)
        visible = false
        // Waits past the 280 ms exit fade and scale so the badge has left before onConsumed runs.
        delay(320)
        onConsumed()
    }
    // Checked after LaunchedEffect, so the sound and onConsumed still fire when visual effects are
    // off; only the badge is skipped.
    if (!config.visualEffectsEnabled) return
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(tween(160)) + scaleIn(
            spring(dampingRatio = 0.5f, stiffness = 1500f),
            initialScale = 0.72f,
        ),
        exit = fadeOut(tween(280)) + scaleOut(tween(280), targetScale = 1.12f),
    ) {
        // The shake offset is in pixels, truncated toward zero by toInt.
        BadgeBox(
            modifier = Modifier
                .offset { IntOffset(shakeX.value.toInt(), 0) }
                .graphicsLayer {
                    scaleX = scale.value
                    scaleY = scale.value
                },
            bg = Color(0xFF2B1248),
            border = Color(0xFFB06EFF),
        ) {
            Text(text = "CUT")
        }
    }
}
