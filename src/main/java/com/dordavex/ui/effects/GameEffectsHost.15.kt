package com.dordavex.ui.effects

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexType
import kotlinx.coroutines.delay

// Content of the broken-nil badge: shaken horizontally and scaled by the given animations.
@Composable
private fun AnimatedVisibilityScope.NilBrokenMidHandBadgeContent(
    shakeX: Animatable<Float, AnimationVector1D>,
    scale: Animatable<Float, AnimationVector1D>,
    event: GameEffectEvent.NilBroken,
) {
    // The shake and scale are read inside lambdas, so they update during layout and drawing. toInt
    // drops fractional pixels.
    BadgeBox(
        modifier = Modifier
            .offset { IntOffset(shakeX.value.toInt(), 0) }
            .graphicsLayer {
                scaleX = scale.value
                scaleY = scale.value
            },
        bg = Color(0xFF3D1212),
        border = DordaVexColors.Set.copy(alpha = 0.8f),
    ) {
        Text(
            text = "${seatName(event.seat)} NIL BROKEN ✗",
            color = DordaVexColors.Set,
            style = DordaVexType.titleMedium,
            fontWeight = FontWeight.Black,
        )
    }
}

@Composable
private fun NilStillAliveBadge(
    event: GameEffectEvent.NilStillAlive,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    // Starts false so that flipping it to true runs the fade-in.
    var visible by remember { mutableStateOf(false) }

    // Keyed on event.id, so each new event restarts the sequence: sound, 900 ms shown, hide, then
    // consume.
    LaunchedEffect(event.id) {
        soundPlayer.play(GameSound.NilAlive)
        visible = true
        delay(900)
        visible = false
        // The 280 ms wait outlasts the 240 ms fade-out, so the badge is gone before the event is
        // consumed.
        delay(280)
        onConsumed()
    }

    // The early return sits below the LaunchedEffect, so the sound still plays and onConsumed
    // still fires when visual effects are off. Returning earlier would leave the event never
    // consumed.
    if (!config.visualEffectsEnabled) return

    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.offset(y = (-60).dp),
        enter = fadeIn(tween(140)),
        exit = fadeOut(tween(240)),
    ) {
        BadgeBox(
            bg = Color(0xFF1A0C30),
            border = Color(0xFF8060C0).copy(alpha = 0.6f),
        ) {
            Text(
                text = "NIL ALIVE ♠ ${event.tricksRemaining} left",
                color = Color(0xFFB090E8),
                style = DordaVexType.labelLarge,
                fontWeight = FontWeight.Black,
            )
        }
    }
}
