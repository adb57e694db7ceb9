package com.dordavex.ui.effects

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexType
import kotlinx.coroutines.delay

// The Boston badge effect: plays its sound, animates a scaled badge in and out, then calls back once done.
@Composable
private fun BostonBadge(
    event: GameEffectEvent.BostonAchieved,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    val visible = remember { mutableStateOf(false) }
    val scale = remember { Animatable(0.55f) }
    // Keyed on event.id, so recomposition won't replay the sequence, but a new event restarts it.
    LaunchedEffect(event.id) {
        soundPlayer.play(GameSound.Boston)
        visible.value = true
        // Scale overshoots from 0.55 to 1.22, then settles to 1 over 130 ms.
        scale.animateTo(1.22f, spring(dampingRatio = 0.38f, stiffness = 440f))
        scale.animateTo(1f, tween(130))
        delay(2_200L)
        visible.value = false
        // This wait is 400 ms, which outlasts the 380 ms exit fade and scale, so the badge is gone
        // before the callback.
        delay(400L)
        onConsumed()
    }
    // This return sits below LaunchedEffect on purpose, so the sound and onConsumed still run with
    // visuals off. Moving it above would leave the event never consumed.
    if (!config.visualEffectsEnabled) return
    val team = event.teamLabel
    val text = if (event.isPlayerTeam) "BOSTON! 🏆 $team" else "BOSTON! $team"
    val bg = if (event.isPlayerTeam) Color(0xFF1A2B00) else Color(0xFF1C1C1C)
    val border = if (event.isPlayerTeam) DordaVexColors.gold400.copy(alpha = 0.9f) else Color(0xFF909090).copy(alpha = 0.7f)
    val textColor = if (event.isPlayerTeam) DordaVexColors.gold400 else Color(0xFFC0C0C0)
    AnimatedVisibility(
        visible = visible.value,
        modifier = Modifier.offset(y = (-110).dp),
        enter = fadeIn(tween(200)) + scaleIn(
            animationSpec = spring(dampingRatio = 0.38f, stiffness = 440f),
            initialScale = 0.55f,
        ),
        exit = fadeOut(tween(380)) + scaleOut(tween(380), targetScale = 1.16f),
    ) {
        BadgeBox(
            bg = bg,
            border = border,
            modifier = Modifier.graphicsLayer {
                // Reading the scale inside graphicsLayer updates each frame without recomposing.
                scaleX = scale.value
                scaleY = scale.value
            },
        ) {
            Text(text, color = textColor, fontWeight = FontWeight.Black, style = DordaVexType.headlineMedium)
        }
    }
}
