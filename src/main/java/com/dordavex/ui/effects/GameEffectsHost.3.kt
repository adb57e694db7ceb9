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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
private fun OvercutBadge(
    eventId: Long,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    var visible by remember { mutableStateOf(false) }
    // Starts at 0.68 to match the initialScale of scaleIn.
    val scale = remember { Animatable(0.68f) }
    val shakeX = remember { Animatable(0f) }

    // Pop in, settle, shake unless reduced motion is on, hold, then fade out and report back.
    LaunchedEffect(eventId) {
        soundPlayer.play(GameSound.Overcut)
        visible = true
        scale.animateTo(1.14f, spring(dampingRatio = 0.38f, stiffness = 620f))
        scale.animateTo(1f, tween(100))
        if (!config.reducedMotion) {
            shakeX.animateTo(9f, tween(36))
            shakeX.animateTo(-8f, tween(36))
            shakeX.animateTo(5f, tween(36))
            shakeX.animateTo(-3f, tween(36))
            shakeX.animateTo(0f, tween(50))
        }
        delay(900)
        visible = false
        // Waits 320 ms so the 280 ms exit fade and scale finish before the event is reported
        // consumed.
        delay(320)
        onConsumed()
    }

    // The return comes after LaunchedEffect, so with visual effects off the sound still plays and
    // onConsumed still fires once the 1220 ms of delays pass.
    if (!config.visualEffectsEnabled) return

    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(tween(140)) + scaleIn(spring(dampingRatio = 0.38f, stiffness = 620f), initialScale = 0.68f),
        exit = fadeOut(tween(280)) + scaleOut(tween(280), targetScale = 1.14f),
    ) {
        BadgeBox(
            modifier = Modifier
                .offset { IntOffset(shakeX.value.toInt(), 0) }
                .graphicsLayer { scaleX = scale.value; scaleY = scale.value },
            bg = Color(0xFF3A0E5E),
            border = Color(0xFFD48EFF),
        ) {
            Text("OvercutAFLR", color = Color(0xFF07110F), fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}
