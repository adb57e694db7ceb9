package com.dordavex.ui.effects

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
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
import androidx.compose.ui.unit.dp
import com.dordavex.engine.Seat
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexType
import kotlinx.coroutines.delay

@Composable
private fun NilResultBadge(
    event: GameEffectEvent.NilResult,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit
) {
    var visible by remember { mutableStateOf(false) }
    val nilScale = remember { Animatable(0.7f) }

    // Keyed on event.id so the sequence runs once per event. It sits above the early return, so
    // the sound plays and onConsumed still fires when visual effects are off.
    LaunchedEffect(event.id) {
        soundPlayer.play(if (event.success) GameSound.NilSuccess else GameSound.NilFail)
        visible = true
        // Springs past full size (1.12 on success, 1.1 on failure), then the tween settles it at 1
        // within 90 ms.
        nilScale.animateTo(
            targetValue = if (event.success) 1.12f else 1.1f,
            animationSpec = spring(
                dampingRatio = 0.44f,
                stiffness = if (event.success) 480f else 580f
            )
        )
        nilScale.animateTo(1f, animationSpec = tween(90))
        delay(1_100L)
        visible = false
        // 320 ms is longer than the 300 ms exit transition, so the badge has fully faded before
        // the event is consumed.
        delay(320L)
        onConsumed()
    }

    if (!config.visualEffectsEnabled) return

    val who = when (event.seat) {
        Seat.SOUTH -> "Your"
        Seat.NORTH -> "North's"
        Seat.EAST -> "East's"
        Seat.WEST -> "West's"
    }
    val text = if (event.success) "$who NIL ✓" else "$who NIL BROKEN ✗"
    val bg = if (event.success) Color(0xFF1A1040) else Color(0xFF3D1212)
    val border = (if (event.success) Color(0xFFB06EFF) else DordaVexColors.Set).copy(alpha = 0.8f)
    val textColor = if (event.success) Color(0xFFCB94FF) else DordaVexColors.Set
    val enter: EnterTransition = fadeIn(animationSpec = tween(160), initialAlpha = 0f) +
        scaleIn(
            animationSpec = spring(dampingRatio = 0.44f, stiffness = 480f),
            initialScale = 0.7f
        )
    val exit: ExitTransition = fadeOut(animationSpec = tween(300), targetAlpha = 0f) +
        scaleOut(animationSpec = tween(300), targetScale = 1.08f)

    AnimatedVisibility(
        visible = visible,
        enter = enter,
        exit = exit,
        modifier = Modifier.offset(y = 44.dp)
    ) {
        BadgeBox(
            bg = bg,
            border = border,
            modifier = Modifier.graphicsLayer {
                scaleX = nilScale.value
                scaleY = nilScale.value
            }
        ) {
            Text(
                text = text,
                style = DordaVexType.titleMedium,
                fontWeight = FontWeight.Black,
                color = textColor
            )
        }
    }
}

private fun seatName(seat: Seat): String = when (seat) {
    Seat.SOUTH -> "S"
    Seat.NORTH -> "N"
    Seat.EAST -> "E"
    Seat.WEST -> "W"
}
