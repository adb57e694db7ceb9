package com.dordavex.ui.effects

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexType
import kotlinx.coroutines.delay

// ─── Game-over / Win badge ────────────────────────────────────────────────────

@Composable
private fun GameOverBadge(
    eventId: Long,
    playerWon: Boolean,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit
) {
    val visible = remember { mutableStateOf(false) }
    val scale = remember { Animatable(0.6f) }

    // Sound, pop-in, hold, fade-out, then report the event as consumed.
    LaunchedEffect(eventId) {
        soundPlayer.play(if (playerWon) GameSound.GameWin else GameSound.GameLose)
        visible.value = true
        scale.animateTo(1.16f, animationSpec = spring(dampingRatio = 0.4f, stiffness = 480f))
        scale.animateTo(1f, animationSpec = tween(120))
        delay(1800L)
        visible.value = false
        // 400 ms outlasts the 380 ms exit fade, so onConsumed runs only after the badge has fully
        // left.
        delay(400L)
        onConsumed()
    }

    // This return comes after the LaunchedEffect on purpose, so with visuals off the sound still
    // plays and onConsumed still fires once the timers run out.
    if (!config.visualEffectsEnabled) return

    val label = if (playerWon) "YOU WIN! 🏆" else "GAME OVER"
    val bgColor = if (playerWon) Color(0xFF1A2B00) else Color(0xFF1A0505)
    val borderColor = if (playerWon) DordaVexColors.Gold400.copy(alpha = 0.9f) else DordaVexColors.Red400.copy(alpha = 0.8f)
    val textColor = if (playerWon) DordaVexColors.Gold400 else DordaVexColors.Red400

    AnimatedVisibility(
        visible = visible.value,
        enter = fadeIn(tween(200)) + scaleIn(spring(dampingRatio = 0.4f, stiffness = 480f), initialScale = 0.6f),
        exit = fadeOut(tween(380)) + scaleOut(tween(380), targetScale = 1.14f)
    ) {
        // The scale is read inside the graphicsLayer block, so each frame updates at draw time
        // without recomposing. It multiplies with the scaleIn from AnimatedVisibility.
        BadgeBox(modifier = Modifier.graphicsLayer { scaleX = scale.value; scaleY = scale.value }, bg = bgColor, border = borderColor) {
            Text(label, color = textColor, fontWeight = FontWeight.Black, style = DordaVexType.headlineMedium)
        }
    }
}
