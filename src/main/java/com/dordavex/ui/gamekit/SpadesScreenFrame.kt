/*
 * Fills the screen with one of two backdrops, chosen by backgroundStyle, and draws the caller's
 * content on top of it. DarkFelt paints a vertical gradient from the skin's felt colours, then two
 * soft glows and an edge vignette behind the box. LightBokeh paints a fixed grey gradient and
 * stacks an animated layer of drifting coloured orbs and a navy shading overlay above it. The
 * content always goes in the last, topmost child box. The orb layer creates its random orbs once
 * and keeps them, and a looping 0-to-1 progress value moves every orb on each frame.
 */
package com.dordavex.ui.gamekit

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

@Composable
fun SpadesScreenFrame(
    modifier: Modifier = Modifier,
    skin: SpadesSkinVariant = SpadesSkinVariant.ModernNeon,
    backgroundStyle: SpadesScreenBackground = SpadesScreenBackground.DarkFelt,
    applySystemBarsPadding: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    val colors = DordaVexSkins.colorsFor(skin)
    // The inset padding goes only on the inner content box, so the backdrop still reaches under
    // the system bars and only the content is pushed clear of them.
    val contentModifier = if (applySystemBarsPadding) {
        Modifier.windowInsetsPadding(WindowInsets.safeDrawing)
    } else {
        Modifier
    }
    val backgroundModifier = when (backgroundStyle) {
        SpadesScreenBackground.DarkFelt -> Modifier
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        colors.feltTop,
                        colors.feltMid,
                        colors.feltBottom,
                    ),
                ),
            )
            .drawBehind {
                // This cool glow sits near the upper left, at 24% and 18% of the size. Its radius
                // scales with the larger side, so on a 1080×2400 canvas it is 2400 × 0.62 = 1488
                // px.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            DordaVexColors.blue500.copy(alpha = 0.26f),
                            Color.Transparent,
                        ),
                        center = Offset(size.width * 0.24f, size.height * 0.18f),
                        radius = size.maxDimension * 0.62f,
                    ),
                )
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            DordaVexColors.gold400.copy(alpha = 0.12f),
                            Color.Transparent,
                        ),
                        center = Offset(size.width * 0.86f, size.height * 0.92f),
                        radius = size.maxDimension * 0.48f,
                    ),
                )
                // This is drawn last of the three, so the vignette darkens the glows as well. It
                // runs from clear at the centre to 38% black towards the corners.
                drawRect(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.38f),
                        ),
                        center = Offset(size.width / 2f, size.height / 2f),
                        radius = size.maxDimension * 0.78f,
                    ),
                )
            }

        // This branch sets only the static gradient. The orbs and the shading overlay need an
        // animated composable, so they are added as children inside the Box below.
        SpadesScreenBackground.LightBokeh -> Modifier
            .background(
                Brush.verticalGradient(
                    0f to Color(0xFF4B5562),
                    0.30f to Color(0xFF929AA3),
                    0.68f to Color(0xFFC6CACF),
                    1f to Color(0xFFE3E5E8),
                ),
            )
    }
    Box(
        modifier = modifier
            .fillMaxSize()
            .then(backgroundModifier),
    ) {
        // Children of the Box draw in order, so the orbs go down first, the overlay shades them,
        // and the content stays on top.
        if (backgroundStyle == SpadesScreenBackground.LightBokeh) {
            AnimatedBokehLayer(modifier = Modifier.fillMaxSize())
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .drawBehind {
                        // The navy shade is heaviest at the top (64%), fades out by the middle,
                        // and returns faintly (8%) at the bottom. The horizontal pass then dims
                        // both side edges.
                        drawRect(
                            brush = Brush.verticalGradient(
                                0f to DordaVexColors.navy950.copy(alpha = 0.64f),
                                0.26f to DordaVexColors.navy950.copy(alpha = 0.26f),
                                0.50f to Color.Transparent,
                                1f to DordaVexColors.navy950.copy(alpha = 0.08f),
                            ),
                        )
                        drawRect(
                            brush = Brush.horizontalGradient(
                                colors = listOf(
                                    DordaVexColors.navy950.copy(alpha = 0.16f),
                                    Color.Transparent,
                                    DordaVexColors.navy950.copy(alpha = 0.16f),
                                ),
                            ),
                        )
                    },
            )
        }
        Box(
            modifier = contentModifier.fillMaxSize(),
        ) {
            content()
        }
    }
}

@Composable
private fun AnimatedBokehLayer(modifier: Modifier = Modifier) {
    // remember keeps the same random orbs across recompositions. A new random set is made only
    // when this layer leaves the composition and comes back.
    val orbs = remember { createBokehOrbs() }
    val transition = rememberInfiniteTransition(label = "menuBokeh")
    // progress rises linearly from 0 to 1 over 28 seconds, then jumps back to 0. Every angle below
    // multiplies progress by a whole number of turns, so the positions at 1 match those at 0 and
    // the restart shows no jump.
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 28_000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "menuBokehDrift",
    )

    Canvas(modifier = modifier) {
        orbs.forEach { orb ->
            // Two out-of-phase oscillations give each orb a wobbling, non-circular drift path.
            val directionalProgress = progress * orb.cycles * orb.direction
            // Worked example: with cycles 2, direction -1, progress 0.25 and phaseOffset 0.1, the
            // angle is (-0.5 + 0.1) × 2π, about -2.51 rad. The secondary angle uses one more cycle
            // and a shifted phase, so the path is not a plain ellipse.
            val primary = (directionalProgress + orb.phaseOffset) * TWO_PI
            val secondary = ((progress * (orb.cycles + 1) * orb.direction) + (orb.phaseOffset * 0.73f)) * TWO_PI
            // Positions are fractions of the canvas. For example, with originX 0.5 and driftX 0.2,
            // x stays within 0.5 ± (0.2 + 0.056), so orbs near the edges can drift partly
            // off-screen.
            val center = Offset(
                x = size.width * (
                    orb.originX +
                        sin(primary) * orb.driftX +
                        cos(secondary) * orb.driftX * 0.28f
                    ),
                y = size.height * (
                    orb.originY +
                        cos(primary) * orb.driftY +
                        sin(secondary) * orb.driftY * 0.22f
                    ),
            )
            // The radius follows the shorter side, so orbs stay the same size relative to the
            // screen in either orientation.
            val radius = size.minDimension * orb.radiusFraction
            // Each orb has a faint white core, reaches full orb alpha at 18% of its radius, and
            // fades to fully transparent at the rim, which gives it a soft edge.
            drawCircle(
                brush = Brush.radialGradient(
                    0f to Color.White.copy(alpha = orb.alpha * 0.28f),
                    0.18f to orb.color.copy(alpha = orb.alpha),
                    0.58f to orb.color.copy(alpha = orb.alpha * 0.48f),
                    1f to orb.color.copy(alpha = 0f),
                    center = center,
                    radius = radius,
                ),
                radius = radius,
                center = center,
            )
        }
    }
}

private fun createBokehOrbs(): List<BokehOrb> {
    // The seed comes from the clock, so each new set of orbs gets a different layout.
    val random = Random(System.nanoTime())
    val palette = listOf(
        DordaVexColors.red500,
        DordaVexColors.blue500,
        Color(0xFF35A765),
        DordaVexColors.gold400,
    )
    // Colours cycle through the four palette entries by index. Of the 14 orbs, that gives 4 red, 4
    // blue, 3 green and 3 gold. The random ranges are: origin x from -0.05 to 1.05, origin y from
    // -0.04 to 1.04, drift x from 0.12 to 0.32, drift y from 0.05 to 0.18, radius fraction from
    // 0.04 to 0.15, and alpha from 0.22 to 0.36.
    return List(14) { index ->
        BokehOrb(
            color = palette[index % palette.size],
            originX = -0.05f + random.nextFloat() * 1.10f,
            originY = -0.04f + random.nextFloat() * 1.08f,
            driftX = 0.12f + random.nextFloat() * 0.20f,
            driftY = 0.05f + random.nextFloat() * 0.13f,
            radiusFraction = 0.04f + random.nextFloat() * 0.11f,
            phaseOffset = random.nextFloat(),
            cycles = if (random.nextBoolean()) 1 else 2,
            direction = if (random.nextBoolean()) 1f else -1f,
            alpha = 0.22f + random.nextFloat() * 0.14f,
        )
    }
}

/**
 * One full turn in radians, as a Float, so the angle maths stays in Float.
 */
private const val TWO_PI = Math.PI.toFloat() * 2f
