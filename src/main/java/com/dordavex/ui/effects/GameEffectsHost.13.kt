package com.dordavex.ui.effects

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordavex.ui.gamekit.DordaVexColors
import kotlinx.coroutines.delay

@Composable private fun SloughBadge(
    event: GameEffectEvent.SloughPlayed,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    var visible by remember { mutableStateOf(false) }
    // Keyed on event.id, so a new event restarts the sequence. The 240 ms wait outlasts the 220 ms
    // fade-out before the event is released.
    LaunchedEffect(event.id) { soundPlayer.play(GameSound.Slough); visible = true; delay(700); visible = false; delay(240); onConsumed() }
    // The check sits below LaunchedEffect, so the sound still plays and onConsumed still fires
    // when visuals are off. Moving it above would leave the event unconsumed.
    if (!config.visualEffectsEnabled) return
    AnimatedVisibility(visible = visible, enter = fadeIn(tween(120)), exit = fadeOut(tween(220)), modifier = Modifier.offset(y = 30.dp)) {
        Text("SLOUGH", color = Color.White.copy(alpha = 0.82f), fontWeight = FontWeight.Black, fontSize = 13.sp, letterSpacing = 1.6.sp, modifier = Modifier.clip(RoundedCornerShape(999.dp)).background(DordaVexColors.book).padding(horizontal = 12.dp, vertical = 5.dp))
    }
}

@Composable private fun ContractProgressBadge(
    event: GameEffectEvent.ContractProgressChanged,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    var visible by remember { mutableStateOf(false) }
    // Starts at 0.72 to match scaleIn's initialScale.
    val scale = remember { Animatable(0.72f) }
    LaunchedEffect(event.id) {
        // Only a made contract plays a sound.
        if (event.contractMade) soundPlayer.play(GameSound.ContractMade)
        visible = true
        // Overshoots to 1.10 on a bouncy spring, then settles to 1 over 90 ms.
        scale.animateTo(1.10f, spring(dampingRatio = 0.44f, stiffness = 520f))
        scale.animateTo(1f, tween(90))
        delay(1100)
        visible = false
        // 300 ms outlasts the 280 ms exit animation, so onConsumed runs after the badge has gone.
        delay(300)
        onConsumed()
    }
    // Placed after LaunchedEffect so the sound and consumption run even with visuals disabled.
    if (!config.visualEffectsEnabled) return
    val bg = Color(if (event.contractMade) 0xFF0E3320 else 0xFF0D2550)
    val border = if (event.contractMade) DordaVexColors.made.copy(alpha = 0.8f) else DordaVexColors.blue300.copy(alpha = 0.7f)
    val text = "${event.teamLabel}${if (event.contractMade) " MADE ✓" else " ONE MORE ♠"}"
    val textColor = if (event.contractMade) DordaVexColors.made else DordaVexColors.blue300
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(tween(160)) + scaleIn(spring(dampingRatio = 0.44f, stiffness = 520f), initialScale = 0.72f),
        exit = fadeOut(tween(280)) + scaleOut(tween(280), targetScale = 1.08f),
        modifier = Modifier.offset(y = (-80).dp),
    ) {
        // The badge pops with the animated scale while it is shown.
        Text(
            text,
            color = textColor,
            fontWeight = FontWeight.Black,
            fontSize = 15.sp,
            modifier = Modifier
                .graphicsLayer { scaleX = scale.value; scaleY = scale.value }
                .clip(RoundedCornerShape(999.dp))
                .background(bg)
                .border(1.dp, border, RoundedCornerShape(999.dp))
                .padding(horizontal = 14.dp, vertical = 6.dp),
        )
    }
}
