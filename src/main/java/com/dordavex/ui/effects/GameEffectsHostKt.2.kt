package com.dordavex.ui.effects

import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.ui.unit.dp
import com.dordavex.engine.MomentumEvaluator
import com.dordavex.ui.gamekit.DordaVexColors
import kotlinx.coroutines.delay

@Composable
private fun PlayGradedBadge(event: GameEffectEvent.PlayGraded, config: GameEffectConfig, soundPlayer: GameSoundPlayer, onConsumed: () -> Unit) {
    var visible by remember { mutableStateOf(false) }
    val scale = remember { androidx.compose.animation.core.Animatable(0.72f) }
    val shakeX = remember { androidx.compose.animation.core.Animatable(0f) }

    val grade = event.grade
    val isGreat = grade == MomentumEvaluator.PlayGrade.GREAT

    // Keyed on event.id so a new event restarts the sequence. It runs even when visual effects are
    // off, so the sound still plays and onConsumed still fires.
    LaunchedEffect(event.id) {
        // This when covers every grade with no else, so adding a grade needs a sound here.
        val sound = when (grade) {
            MomentumEvaluator.PlayGrade.GREAT -> GameSound.Boston
            MomentumEvaluator.PlayGrade.GOOD -> GameSound.CardPlace
            MomentumEvaluator.PlayGrade.MISTAKE -> GameSound.BagWarning
            MomentumEvaluator.PlayGrade.BLUNDER -> GameSound.BagPenalty
        }
        soundPlayer.play(sound)

        // Entry + punch scale
        visible = true
        val targetScale = if (isGreat) 1.12f else 1.08f
        scale.animateTo(targetScale, androidx.compose.animation.core.spring(dampingRatio = 0.45f, stiffness = 560f))
        scale.animateTo(1f, androidx.compose.animation.core.tween(80))

        // Blunder gets a subtle shake
        if (grade == MomentumEvaluator.PlayGrade.BLUNDER && !config.reducedMotion) {
            shakeX.animateTo(7f, androidx.compose.animation.core.tween(38))
            shakeX.animateTo(-6f, androidx.compose.animation.core.tween(38))
            shakeX.animateTo(3f, androidx.compose.animation.core.tween(38))
            shakeX.animateTo(0f, androidx.compose.animation.core.tween(48))
        }

        // The badge holds for 900 ms. The 300 ms after hiding outlasts the 280 ms exit animation,
        // so onConsumed runs once the badge is fully gone.
        delay(900L)
        visible = false
        delay(300L)
        onConsumed()
    }

    // This return comes after LaunchedEffect on purpose, so that only drawing is skipped.
    if (!config.visualEffectsEnabled) return

    // Every grade except GREAT, including GOOD, uses the set colours.
    val bg = when (grade) {
        MomentumEvaluator.PlayGrade.GREAT -> Color(0xFF0E3320)
        else -> Color(0xFF3D1212)
    }
    val border = when (grade) {
        MomentumEvaluator.PlayGrade.GREAT -> DordaVexColors.made.copy(alpha = 0.80f)
        else -> DordaVexColors.set.copy(alpha = 0.80f)
    }
    val textColor = when (grade) {
        MomentumEvaluator.PlayGrade.GREAT -> DordaVexColors.made
        else -> DordaVexColors.set
    }

    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.offset(y = 70.dp),
        enter = androidx.compose.animation.fadeIn(androidx.compose.animation.core.tween(160)) +
            androidx.compose.animation.scaleIn(
                animationSpec = androidx.compose.animation.core.spring(dampingRatio = 0.5f, stiffness = 1500f),
                initialScale = 0.72f
            ),
        exit = androidx.compose.animation.fadeOut(androidx.compose.animation.core.tween(280)) +
            androidx.compose.animation.scaleOut(androidx.compose.animation.core.tween(280), targetScale = 1.10f)
    ) {
        BadgeBox(
            modifier = Modifier
                .offset { IntOffset(shakeX.value.toInt(), 0) }
                .graphicsLayer {
                    // This scale multiplies with the scaleIn scale, so both begin at 0.72.
                    scaleX = scale.value
                    scaleY = scale.value
                },
            bg = bg,
            border = border
        ) {
            Text(text = event.grade.name, color = textColor)
        }
    }
}
