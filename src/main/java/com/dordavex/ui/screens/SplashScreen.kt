/*
 * Shows a splash screen with an animated logo over a field of drifting card-suit glyphs, then
 * calls onComplete exactly once. A coroutine runs a fixed timeline: the logo appears at 350 ms,
 * the Skip button at 1050 ms, and the screen completes on its own at 3050 ms. The frame's measured
 * size seeds the glyph list, and a second loop moves the glyphs upward about every 16 ms. Tapping
 * anywhere on the frame, pressing Skip, or reaching the end of the timer all go through the same
 * once-only guard.
 */
package com.dordavex.ui.screens

import android.animation.ValueAnimator
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordavex.ui.components.SwiftSpadesAnimatedLogo
import com.dordavex.ui.gamekit.GameButton
import com.dordavex.ui.gamekit.GameButtonVariant
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.SpadesScreenFrame
import kotlinx.coroutines.delay
import kotlin.random.Random

@Composable
fun SplashScreen(onComplete: () -> Unit, modifier: Modifier = Modifier) {
    // The timer, a tap on the frame and the Skip button can each fire, so this flag records that
    // completion has already happened.
    val didComplete = remember { mutableStateOf(false) }
    val showIcon = remember { mutableStateOf(false) }
    val showSkip = remember { mutableStateOf(false) }

    // The flag is set before onComplete runs, so any later or re-entrant call does nothing.
    fun completeOnce() {
        if (!didComplete.value) {
            didComplete.value = true
            onComplete()
        }
    }
    // The Unit key makes this timeline run once while the screen stays in composition; the delays
    // add up to 350 + 700 + 2000 = 3050 ms.
    LaunchedEffect(Unit) {
        delay(350)
        showIcon.value = true
        delay(700)
        showSkip.value = true
        delay(2000)
        completeOnce()
    }

    val textMeasurer = rememberTextMeasurer()
    val canvasSize = remember { mutableStateOf(Size.Zero) }
    val particles = remember { mutableStateOf<List<SuitParticle>>(emptyList()) }

    // The glyphs are seeded again whenever the measured size changes; the first pass, before any
    // size is known, has zero width and is skipped.
    LaunchedEffect(canvasSize.value) {
        if (canvasSize.value.width <= 0f) return@LaunchedEffect
        val suits = listOf("♠", "♥", "♦", "♣")
        // Large, faint, slow glyphs behind the smaller, brighter ones
        val bgCount = 6
        // t spreads the glyphs evenly from 0 to 1 across the width. For example, i = 2 gives t =
        // 0.4, so x lands between 0.40 and 0.48 of the width; y can reach 1.2 × height, so some
        // glyphs start below the screen.
        val bgParticles =
            (0 until bgCount).map { i ->
                val t = i / (bgCount - 1).toFloat()
                SuitParticle(
                    x = canvasSize.value.width * (t + Random.nextFloat() * 0.08f),
                    y = canvasSize.value.height * (Random.nextFloat() * 1.2f),
                    vy = 0.012f + Random.nextFloat() * 0.02f,
                    sizeSp = 32f + Random.nextFloat() * 20f,
                    alpha = 0.03f + Random.nextFloat() * 0.03f,
                    symbol = suits[i % 4],
                )
            }
        // The foreground glyphs step across the width in steps of 1/15, start between 0.2 and 1.2
        // of the height, and rise faster (vy 0.045–0.11).
        val count = 16
        val fgParticles =
            (0 until count).map { i ->
                val t = i / (count - 1).toFloat()
                SuitParticle(
                    x = canvasSize.value.width * (t + Random.nextFloat() * 0.03f),
                    y = canvasSize.value.height * (0.2f + Random.nextFloat()),
                    vy = 0.045f + Random.nextFloat() * 0.065f,
                    sizeSp = 13f + Random.nextFloat() * 15f,
                    alpha = 0.07f + Random.nextFloat() * 0.18f,
                    symbol = suits[i % 4],
                )
            }
        // Background glyphs come first because the canvas draws in list order, which keeps them
        // underneath.
        particles.value = bgParticles + fgParticles
    }

    // The key is a Boolean, so the loop starts once when glyphs first exist; each new list it
    // writes does not restart it.
    LaunchedEffect(particles.value.isNotEmpty()) {
        if (particles.value.isEmpty()) return@LaunchedEffect
        delay(16)
        // Drift upward each frame; particles leaving the top re-enter below the bottom edge
        while (true) {
            val sz = canvasSize.value
            particles.value =
                particles.value.map {
                    // vy is scaled by the 16 ms tick. For example, vy = 0.05 moves a glyph up 0.8
                    // px per tick.
                    val ny = it.y - it.vy * 16f
                    // The 64 px margin lets a glyph leave the screen fully before it wraps to 64
                    // px below the bottom at a random x.
                    if (ny < -64f) {
                        it.copy(y = sz.height + 64f, x = sz.width * Random.nextFloat())
                    } else {
                        it.copy(y = ny)
                    }
                }
            delay(16)
        }
    }

    // The system animator setting is read once and passed to the logo, so its glyph animation
    // follows that setting.
    val animateGlyphs = remember { ValueAnimator.areAnimatorsEnabled() }

    // A damping ratio below 1 makes the logo overshoot past full size and bounce back before it
    // settles.
    val logoScale by animateFloatAsState(
        targetValue = if (showIcon.value) 1f else 0f,
        animationSpec = spring(dampingRatio = 0.52f, stiffness = 440f),
        label = "logoScale",
    )
    val logoAlpha by animateFloatAsState(
        targetValue = if (showIcon.value) 1f else 0f,
        animationSpec = tween(280),
        label = "logoA",
    )
    val skipAlpha by animateFloatAsState(
        targetValue = if (showSkip.value) 1f else 0f,
        animationSpec = tween(300),
        label = "skipA",
    )

    // Making the whole frame clickable turns any tap into a skip, and onSizeChanged supplies the
    // pixel size that seeds the particles.
    SpadesScreenFrame(
        modifier =
            modifier
                .clickable { completeOnce() }
                .onSizeChanged { canvasSize.value = Size(it.width.toFloat(), it.height.toFloat()) },
    ) {
        Canvas(Modifier.fillMaxSize()) {
            // Each glyph is offset by half its measured size, so the particle's x and y mark the
            // glyph's centre.
            particles.value.forEach { p ->
                val layout =
                    textMeasurer.measure(
                        AnnotatedString(p.symbol),
                        TextStyle(
                            color = DordaVexColors.blue500,
                            fontSize = p.sizeSp.sp,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                drawText(
                    textLayoutResult = layout,
                    topLeft =
                        Offset(
                            p.x - layout.size.width / 2f,
                            p.y - layout.size.height / 2f,
                        ),
                    alpha = p.alpha,
                )
            }
        }

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(
                verticalArrangement = Arrangement.spacedBy(0.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                SwiftSpadesAnimatedLogo(
                    modifier =
                        Modifier
                            .size(270.dp)
                            .alpha(logoAlpha)
                            .scale(logoScale),
                    animationsEnabled = animateGlyphs,
                )
                GameButton(
                    label = "Skip",
                    onClick = { completeOnce() },
                    modifier = Modifier.alpha(skipAlpha).padding(top = 8.dp),
                    variant = GameButtonVariant.Ghost,
                    compact = true,
                )
            }
        }
    }
}
