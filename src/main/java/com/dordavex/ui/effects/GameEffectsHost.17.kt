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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordavex.engine.MomentumEvaluator
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexType
import kotlinx.coroutines.delay

// MARK: - Graded Badges

@Composable
private fun PlayGradedBadge(
    event: GameEffectEvent.PlayGraded,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit
) {
    var visible by remember { mutableStateOf(false) }
    val scale = remember { Animatable(0.8f) }
    val isBold = event.grade == MomentumEvaluator.PlayGrade.GREAT

    // Keyed on event.id so recomposition never replays the sequence, while a new event restarts
    // it. It is declared before the early return, so the sound and onConsumed run even with visual
    // effects off.
    LaunchedEffect(event.id) {
        soundPlayer.play(if (isBold) GameSound.Certificate else GameSound.Coaster)
        visible = true
        // The scale is applied through graphicsLayer inside AnimatedVisibility, so it multiplies
        // with the enter and exit scale rather than replacing it.
        scale.animateTo(1.12f, tween(95))
        scale.animateTo(1.0f, spring(dampingRatio = 0.5f, stiffness = 520f))
        delay(1080)
        visible = false
        // This wait matches the 320 ms exit animation, so onConsumed runs only after the badge has
        // faded out.
        delay(320)
        onConsumed()
    }

    // With visuals off, nothing is drawn, but the effect above still plays the sound and consumes
    // the event after the same delays.
    if (!config.visualEffectsEnabled) return

    val bg = if (isBold) DordaVexColors.made.copy(alpha = 0.28f) else Color(0xEE2F3445)
    val border = if (isBold) DordaVexColors.made.copy(alpha = 0.88f) else DordaVexColors.amber500.copy(alpha = 0.8f)

    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(tween(160)) + scaleIn(spring(dampingRatio = 0.5f, stiffness = 520f), initialScale = 0.8f),
        exit = fadeOut(tween(320)) + scaleOut(tween(320), targetScale = 1.12f)
    ) {
        BadgeBox(
            modifier = Modifier.graphicsLayer { scaleX = scale.value; scaleY = scale.value },
            bg = bg,
            border = border
        ) {
            Text(
                text = event.label,
                color = if (isBold) DordaVexColors.made else DordaVexColors.amber500,
                fontWeight = FontWeight.Black,
                style = DordaVexType.titleMedium
            )
        }
    }
}

@Composable
private fun BidGradedBadge(
    event: GameEffectEvent.BidGraded,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit
) {
    var visible by remember { mutableStateOf(false) }
    val scale = remember { Animatable(0.72f) }
    val isBold = event.grade == MomentumEvaluator.PlayGrade.GREAT

    LaunchedEffect(event.id) {
        soundPlayer.play(if (isBold) GameSound.Boston else GameSound.BidLock)
        visible = true
        scale.animateTo(1.10f, spring(dampingRatio = 0.45f, stiffness = 540f))
        scale.animateTo(1.0f, tween(90))
        delay(1000)
        visible = false
        // This 300 ms wait outlasts the 280 ms exit animation, so the badge is gone before
        // onConsumed.
        delay(300)
        onConsumed()
    }

    if (!config.visualEffectsEnabled) return

    val bg = Color(if (isBold) 0xFF0E3320 else 0xFF10203D)
    val border = (if (isBold) DordaVexColors.made else DordaVexColors.blue300).copy(alpha = 0.8f)
    val textColor = if (isBold) DordaVexColors.made else DordaVexColors.blue300

    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(tween(160)) + scaleIn(spring(dampingRatio = 0.45f, stiffness = 540f), initialScale = 0.72f),
        exit = fadeOut(tween(280)) + scaleOut(tween(280), targetScale = 1.08f)
    ) {
        BadgeBox(
            modifier = Modifier.graphicsLayer { scaleX = scale.value; scaleY = scale.value },
            bg = bg,
            border = border
        ) {
            Text(text = event.label, color = textColor, fontWeight = FontWeight.Black, style = DordaVexType.titleMedium)
        }
    }
}

@Composable
private fun BadgeBox(modifier: Modifier, bg: Color, border: Color, content: @Composable () -> Unit) {
    // Shadow comes before clip so the shadow is not clipped away. Clip comes before background so
    // the fill follows the rounded corners. Padding comes last so it insets the content inside the
    // border.
    Box(
        modifier = modifier
            .shadow(20.dp, RoundedCornerShape(14.dp))
            .clip(RoundedCornerShape(14.dp))
            .background(bg)
            .border(1.dp, border, RoundedCornerShape(14.dp))
            .padding(horizontal = 18.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) { content() }
}
