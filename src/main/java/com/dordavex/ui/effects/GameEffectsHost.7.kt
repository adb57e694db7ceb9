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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexType
import kotlinx.coroutines.delay

// ─── Round Complete badge ─────────────────────────────────────────────────

// A short animated badge that plays a sound, scales in and out, and reports when it is done.
@Composable
private fun RoundCompleteBadge(
    eventId:       Long,
    madeContract:  Boolean,
    delta:         Int,
    config:        GameEffectConfig,
    soundPlayer:   GameSoundPlayer,
    onConsumed:    () -> Unit,
) {
    var visible  by remember { mutableStateOf(false) }
    val scale    = remember { Animatable(0.70f) }

    // Keyed on eventId, so each new event restarts the whole sequence. A recomposition with the
    // same id does not replay it.
    LaunchedEffect(eventId) {
        val snd = if (madeContract) GameSound.RoundSuccess else GameSound.RoundFail
        soundPlayer.play(snd)
        visible = true
        // Overshoots to 1.10 on a bouncy spring, then settles back to 1 in 90 ms.
        scale.animateTo(1.10f, spring(dampingRatio = 0.44f, stiffness = 540f))
        scale.animateTo(1f, tween(90))
        delay(1_100); visible = false
        // The 320 ms wait outlasts the 300 ms exit animation, so onConsumed runs only once the
        // badge has fully faded.
        delay(320); onConsumed()
    }

    // Returning here, after the effect is launched, means the sound still plays and onConsumed
    // still fires when visual effects are off.
    if (!config.visualEffectsEnabled) return

    val label = if (madeContract) "MADE ✓" else "SET ✗"
    val bg    = if (madeContract) Color(0xFF0E3320) else Color(0xFF3D1212)
    val border = (if (madeContract) DordaVexColors.made else DordaVexColors.set).copy(alpha = 0.80f)
    val txt   = if (madeContract) DordaVexColors.made else DordaVexColors.set

    AnimatedVisibility(
        visible = visible,
        enter   = fadeIn(tween(160)) + scaleIn(spring(dampingRatio = 0.44f, stiffness = 540f), initialScale = 0.70f),
        exit    = fadeOut(tween(300)) + scaleOut(tween(300), targetScale = 1.08f),
    ) {
        BadgeBox(
            modifier = Modifier.graphicsLayer { scaleX = scale.value; scaleY = scale.value },
            bg       = bg,
            border   = border,
        ) {
            Text(label, style = DordaVexType.headlineSmall,
                color = txt, fontWeight = FontWeight.Black)
        }
    }
}
