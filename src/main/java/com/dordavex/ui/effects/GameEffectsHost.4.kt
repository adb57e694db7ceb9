package com.dordavex.ui.effects

import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.ui.unit.dp
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexType
import kotlinx.coroutines.delay

@Composable
private fun HumanTurnBadge(
    eventId: Long,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    // Starting hidden lets AnimatedVisibility play the enter animation once the effect sets this
    // to true.
    var visible by remember { mutableStateOf(false) }

    // The sound plays and the event is consumed even when visual effects are off.
    LaunchedEffect(eventId) {
        soundPlayer.play(GameSound.HumanTurn)
        visible = true
        // The 280 ms wait after hiding covers the 240 ms fade-out, so onConsumed runs only after
        // the badge has fully left.
        delay(560)
        visible = false
        delay(280)
        onConsumed()
    }

    // This return comes after the LaunchedEffect so the sound and onConsumed still run when
    // visuals are off.
    if (!config.visualEffectsEnabled) return

    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.offset(y = 80.dp),
        enter = fadeIn(animationSpec = tween(120)) + scaleIn(initialScale = 0.85f, animationSpec = tween(120)),
        exit = fadeOut(animationSpec = tween(240)),
    ) {
        BadgeBox(bg = Color(0xFF0E2E48), border = Color(0xFF4CAF50).copy(alpha = 0.7f)) {
            Text(
                text = "— your turn —",
                style = DordaVexType.labelMedium,
                color = Color(0xFF8BC34A),
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
private fun ScoreDeltaBadge(
    eventId: Long,
    label: String,
    delta: Int,
    positive: Boolean,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
    /** Vertical offset of the badge, in dp. */
    yOffsetDp: Int = -92,
) {
    var visible by remember { mutableStateOf(false) }

    // The sound plays and the event is consumed even when visual effects are off.
    LaunchedEffect(eventId) {
        soundPlayer.play(GameSound.ScoreTick)
        visible = true
        // The 300 ms wait after hiding covers the 280 ms exit, so the next event starts only after
        // this badge is gone.
        delay(1100)
        visible = false
        delay(300)
        onConsumed()
    }

    if (!config.visualEffectsEnabled) return

    // A negative delta already prints its own minus, so only positive needs a sign: 50 gives "+50
    // pts", -30 gives "-30 pts".
    val sign = if (positive) "+" else ""
    val bg = Color(if (positive) 0xFF0E3320 else 0xFF3D1212)
    val border = (if (positive) DordaVexColors.made else DordaVexColors.set).copy(alpha = 0.7f)
    val textColor = if (positive) DordaVexColors.made else DordaVexColors.set

    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.offset(y = yOffsetDp.dp),
        enter = fadeIn(animationSpec = tween(180)) + scaleIn(
            initialScale = 0.8f,
            animationSpec = spring(dampingRatio = 0.52f, stiffness = 500f),
        ),
        exit = fadeOut(animationSpec = tween(280)) + scaleOut(
            targetScale = 1.06f,
            animationSpec = tween(280),
        ),
    ) {
        BadgeBox(bg = bg, border = border) {
            Text(
                text = "$label  $sign$delta pts",
                style = DordaVexType.titleMedium,
                color = textColor,
                fontWeight = FontWeight.Black,
            )
        }
    }
}
