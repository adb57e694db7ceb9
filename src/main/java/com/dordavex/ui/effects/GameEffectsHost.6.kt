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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexType
import kotlinx.coroutines.delay

@Composable
private fun BagPenaltyBadge(
    eventId: Long,
    teamLabel: String,
    penalty: Int,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    var visible by remember { mutableStateOf(false) }
    val shakeX = remember { Animatable(0f) }
    // Keyed on eventId, so a new event restarts the sequence, while recompositions with the same
    // id do not replay it.
    LaunchedEffect(eventId) {
        soundPlayer.play(GameSound.BagPenalty)
        visible = true
        // Short horizontal shake, skipped when reduced motion is requested.
        if (!config.reducedMotion) {
            // Offsets are pixels, not dp. The four steps take 170 ms in total before the 1.2 s
            // hold.
            shakeX.animateTo(8f, tween(40))
            shakeX.animateTo(-7f, tween(40))
            shakeX.animateTo(4f, tween(40))
            shakeX.animateTo(0f, tween(50))
        }
        delay(1_200L)
        visible = false
        // Matches the 300 ms exit animation, so onConsumed fires only after the badge has fully
        // left.
        delay(300L)
        onConsumed()
    }
    // Returning only after the effect is launched keeps the sound, timing and onConsumed running
    // even when visual effects are off.
    if (!config.visualEffectsEnabled) return
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(tween(150)) + scaleIn(spring(dampingRatio = 0.42f, stiffness = 600f), initialScale = 0.72f),
        exit = fadeOut(tween(300)) + scaleOut(tween(300), targetScale = 1.1f),
        modifier = Modifier.offset(y = (-50).dp),
    ) {
        BadgeBox(
            modifier = Modifier.offset { IntOffset(shakeX.value.toInt(), 0) },
            bg = Color(0xFF420A0A),
            border = DordaVexColors.red500.copy(alpha = 0.85f),
        ) {
            Text(
                "BAG PENALTY  $teamLabel  -$penalty",
                color = DordaVexColors.set,
                style = DordaVexType.titleMedium,
                fontWeight = FontWeight.Black,
            )
        }
    }
}
