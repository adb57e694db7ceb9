package com.dordavex.ui.effects

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordavex.ui.gamekit.DordaVexType
import kotlinx.coroutines.delay

// Scaled badge content shown inside ContractProgressBadge's AnimatedVisibility.
@Composable
fun AnimatedVisibilityScope.ContractProgressBadgeContent(
        scale: Animatable<Float, AnimationVector1D>,
        bg: Color,
        border: Color,
        text: String,
        textColor: Color,
) {
        // Scale is read in graphicsLayer, so the pop animates without recomposing the text.
        BadgeBox(
                Modifier.graphicsLayer {
                        scaleX = scale.value
                        scaleY = scale.value
                },
                bg,
                border,
        ) {
                Text(
                        text = text,
                        color = textColor,
                        style = DordaVexType.titleMedium,
                        fontWeight = FontWeight.Black,
                )
        }
}

/**
 * Full-screen nil-broken overlay. It plays a sound, pops and shakes a badge, then reports
 * consumption through onConsumed.
 */
@Composable
private fun NilBrokenMidHandBadge(
        event: GameEffectEvent.NilBroken,
        config: GameEffectConfig,
        soundPlayer: GameSoundPlayer,
        onConsumed: () -> Unit
) {
        var visible by remember { mutableStateOf(false) }
        val scale = remember { Animatable(0.70f) }
        val shakeX = remember { Animatable(0f) }
        // Keyed on event.id, so a recomposition with the same event does not restart the sequence,
        // while a new id cancels it and starts over. If this leaves composition early, the
        // coroutine is cancelled and onConsumed is never called.
        LaunchedEffect(event.id) {
                soundPlayer.play(GameSound.NilBroken)
                visible = true
                // Overshoots to 1.12 on an underdamped spring, then the 90 ms tween settles it at
                // exactly 1.
                scale.animateTo(
                        targetValue = 1.12f,
                        animationSpec = spring(dampingRatio = 0.42f, stiffness = 560f),
                )
                scale.animateTo(
                        targetValue = 1f,
                        animationSpec = tween(durationMillis = 90),
                )
                // Under reducedMotion only the shake is dropped; the scale pop above still runs.
                // The shake lasts 38+38+38+50 = 164 ms and ends at 0, so the badge comes to rest
                // centred.
                if (!config.reducedMotion) {
                        shakeX.animateTo(8f, animationSpec = tween(durationMillis = 38))
                        shakeX.animateTo(-7f, animationSpec = tween(durationMillis = 38))
                        shakeX.animateTo(4f, animationSpec = tween(durationMillis = 38))
                        shakeX.animateTo(0f, animationSpec = tween(durationMillis = 50))
                }
                // Hold time after the pop and shake. Without the spring's own duration, the total
                // is about 90 + 164 + 1100 + 320 ≈ 1.67 s.
                delay(1_100L)
                visible = false
                // Waits slightly longer than the 300 ms fadeOut/scaleOut, so onConsumed runs only
                // after the exit animation has finished.
                delay(320L)
                onConsumed()
        }
        // This return comes after the LaunchedEffect on purpose. With visual effects disabled, the
        // sound still plays, the timeline still runs and onConsumed still fires, so the event is
        // still consumed. Only the drawing is skipped.
        if (!config.visualEffectsEnabled) return
        AnimatedVisibility(
                visible = visible,
                enter =
                        fadeIn(
                                animationSpec = tween(durationMillis = 150, delayMillis = 0),
                        ) +
                                scaleIn(
                                        animationSpec =
                                                spring(
                                                        dampingRatio = 0.42f,
                                                        stiffness = 560f,
                                                ),
                                        initialScale = 0.70f,
                                ),
                exit =
                        fadeOut(
                                animationSpec = tween(durationMillis = 300, delayMillis = 0),
                        ) +
                                scaleOut(
                                        animationSpec = tween(durationMillis = 300, delayMillis = 0),
                                        targetScale = 1.10f,
                                ),
        ) {
                Box(
                        modifier =
                                Modifier.fillMaxSize().background(
                                        Brush.radialGradient(
                                                listOf(
                                                        Color(0xCC16000A),
                                                        Color.Transparent,
                                                ),
                                        ),
                                ),
                        contentAlignment = Alignment.Center,
                ) {
                        Surface(
                                color = Color(0xF2FF5277),
                                contentColor = Color.Unspecified,
                                shape = RoundedCornerShape(12.dp),
                                border = BorderStroke(1.dp, Color(0xFFFFC2D0)),
                                shadowElevation = 22.dp,
                                modifier =
                                        Modifier.graphicsLayer {
                                                // scale and shakeX are read inside the graphicsLayer
                                                // block, so each animation frame only updates the
                                                // layer and does not recompose the Column. The
                                                // scaleIn enter transition also applies to this
                                                // content, so the two scales multiply.
                                                scaleX = scale.value
                                                scaleY = scale.value
                                                // translationX is in pixels, not dp. The 8/-7/4
                                                // shake therefore looks smaller on denser screens.
                                                translationX = shakeX.value
                                        },
                        ) {
                                Column(
                                        modifier =
                                                Modifier.padding(
                                                        horizontal = 24.dp,
                                                        vertical = 18.dp,
                                                ),
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                        Text(
                                                "NIL BROKEN",
                                                color = Color(0xFF16000A),
                                                fontWeight = FontWeight.ExtraBold,
                                                style = DordaVexType.headlineLarge,
                                        )
                                        Text(
                                                event.detail,
                                                color = Color(0xFF16000A),
                                                fontWeight = FontWeight.Black,
                                                style = DordaVexType.titleMedium,
                                        )
                                        Text(
                                                "Ability lost for the hand",
                                                color = Color(0xFF4C0519),
                                                fontWeight = FontWeight.Bold,
                                                style = DordaVexType.labelMedium,
                                        )
                                }
                        }
                }
        }
}
