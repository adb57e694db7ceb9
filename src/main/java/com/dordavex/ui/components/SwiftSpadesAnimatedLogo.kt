/*
 * Draws a square logo image and, when animations are enabled, layers three Canvas overlays over
 * it: a radial glow, a tilted shimmer band and eight twinkling sparkles. One infinite transition
 * here drives the shimmer position and a pulse value that both scales the whole box and
 * strengthens the glow. The star overlay runs its own transition, with one keyframed value per
 * star. Every overlay draws with Screen blending, so it can only lighten the image beneath. With
 * animations off, the scale stays at 1 and no overlay is composed.
 */
package com.dordavex.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.dordavex.R

/**
 * Spades Pro logo with an optional pulsing glow, a sweeping shimmer
 * and twinkling star overlays.
 */
@Composable
fun SwiftSpadesAnimatedLogo(
    modifier: Modifier = Modifier,
    logoResId: Int = R.drawable.spades_pro_logo,
    animationsEnabled: Boolean = true
) {
    val infiniteTransition = rememberInfiniteTransition(label = "logo_animation")

    // Runs linearly from -1 to 2 every 2800 ms and then jumps back. Because the band centre is
    // progress times width, it starts one width left of the box and ends one width past its right
    // edge, leaving spans where no band is visible.
    val shimmerProgress by infiniteTransition.animateFloat(
        initialValue = -1f,
        targetValue = 2f,
        animationSpec = infiniteRepeatable(
            animation = tween(2800, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmer_progress"
    )

    // Swings between 0.88 and 1.08, taking 1800 ms each way. The value both scales the box and
    // multiplies the glow alphas, so the blue stop peaks near 0.16 × 1.08 ≈ 0.17.
    val glowPulse by infiniteTransition.animateFloat(
        initialValue = 0.88f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(
            animation = tween(1800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glow_pulse"
    )

    Box(
        modifier = modifier
            .aspectRatio(1f)
            .graphicsLayer {
                scaleX = if (animationsEnabled) glowPulse else 1f
                scaleY = if (animationsEnabled) glowPulse else 1f
            },
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = logoResId),
            contentDescription = "Spades Pro",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )

        if (animationsEnabled) {
            // matchParentSize makes each overlay take the Box size without taking part in
            // measuring it, so the overlays follow the image's bounds.
            LogoGlowOverlay(
                modifier = Modifier.matchParentSize(),
                pulse = glowPulse
            )

            LogoShimmerOverlay(
                modifier = Modifier.matchParentSize(),
                progress = shimmerProgress
            )

            StarTwinkleOverlay(
                modifier = Modifier.matchParentSize()
            )
        }
    }
}

@Composable
private fun LogoGlowOverlay(
    modifier: Modifier = Modifier,
    pulse: Float
) {
    Canvas(modifier = modifier) {
        // The glow centre sits at 42% of the height, above the middle, and its radius is 48% of
        // the width. The gradient ends transparent, so the circle has no visible edge.
        val center = Offset(size.width / 2f, size.height * 0.42f)

        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    Color(0xFF00AEEF).copy(alpha = 0.16f * pulse),
                    Color(0xFFFFD95A).copy(alpha = 0.10f * pulse),
                    Color.Transparent
                ),
                center = center,
                radius = size.width * 0.48f
            ),
            radius = size.width * 0.48f,
            center = center,
            blendMode = BlendMode.Screen
        )
    }
}

@Composable
private fun LogoShimmerOverlay(
    modifier: Modifier = Modifier,
    progress: Float
) {
    Canvas(modifier = modifier) {
        val width = size.width
        val height = size.height
        val bandWidth = width * 0.22f

        // For example, with width 200 the band half-width is 44; at progress 0.5 the centre is 100
        // and the gradient runs from (56, 0) to (144, height).
        val centerX = progress * width

        val shimmerBrush = Brush.linearGradient(
            colors = listOf(
                Color.Transparent,
                Color(0xFFFFF3A3).copy(alpha = 0.0f),
                Color(0xFFFFE066).copy(alpha = 0.38f),
                Color(0xFF64D8FF).copy(alpha = 0.24f),
                Color.White.copy(alpha = 0.46f),
                Color(0xFFFFE066).copy(alpha = 0.22f),
                Color.Transparent
            ),
            start = Offset(centerX - bandWidth, 0f),
            end = Offset(centerX + bandWidth, height)
        )

        // The brush is used inside the rotated space, so the gradient tilts together with the
        // rectangle about the canvas centre.
        rotate(
            degrees = -18f,
            pivot = Offset(width / 2f, height / 2f)
        ) {
            // The rectangle spans 2.2 band half-widths while the gradient spans 2. Its last 0.2
            // past the gradient end takes the clamped transparent colour. Vertically it covers 8%
            // to 90% of the height, and the 80 px corner radius does not scale with size.
            drawRoundRect(
                brush = shimmerBrush,
                topLeft = Offset(centerX - bandWidth, height * 0.08f),
                size = androidx.compose.ui.geometry.Size(
                    width = bandWidth * 2.2f,
                    height = height * 0.82f
                ),
                cornerRadius = CornerRadius(x = 80f, y = 80f),
                blendMode = BlendMode.Screen
            )
        }
    }
}

/**
 * x and y are fractions of the canvas size, size is a base radius in pixels, and delay and
 * duration are milliseconds fed to the keyframes.
 */
private data class LogoStar(
    val x: Float,
    val y: Float,
    val size: Float,
    val delay: Int,
    val duration: Int
)

@Composable
private fun StarTwinkleOverlay(
    modifier: Modifier = Modifier
) {
    /**
     * remember keeps one list across recompositions, so the mapIndexed below always animates the
     * same set of stars.
     */
    val points = remember {
        listOf(
            LogoStar(0.78f, 0.18f, 9f, 0, 1200),
            LogoStar(0.32f, 0.25f, 5f, 250, 1500),
            LogoStar(0.68f, 0.32f, 4f, 500, 1100),
            LogoStar(0.84f, 0.36f, 6f, 800, 1400),
            LogoStar(0.43f, 0.46f, 4f, 1000, 1600),
            LogoStar(0.57f, 0.61f, 5f, 300, 1300),
            LogoStar(0.50f, 0.76f, 7f, 650, 1700),
            LogoStar(0.70f, 0.70f, 4f, 900, 1250)
        )
    }

    val infinite = rememberInfiniteTransition(label = "stars_transition")

    /**
     * Each star gets its own value in the shared transition. The list order is what pairs
     * sparkles[index] with points[index] in the draw loop.
     */
    val sparkles = points.mapIndexed { index, point ->
        infinite.animateFloat(
            initialValue = 0.15f,
            targetValue = 1.0f,
            animationSpec = infiniteRepeatable(
                // Stay dim through the delay, then peak halfway through the twinkle
                animation = keyframes {
                    // Each cycle lasts delay plus duration, so stars drift out of phase. For
                    // example, delay 250 and duration 1500 give a 1750 ms cycle: dim until 250 ms,
                    // peaking at 1000 ms and dim again at 1750 ms.
                    durationMillis = point.duration + point.delay
                    0.15f at 0
                    0.15f at point.delay
                    1.0f at point.delay + point.duration / 2
                    0.15f at point.delay + point.duration
                },
                repeatMode = RepeatMode.Restart
            ),
            label = "star_$index"
        )
    }

    Canvas(modifier = modifier) {
        points.forEachIndexed { index, point ->
            val alpha = sparkles[index].value
            val center = Offset(size.width * point.x, size.height * point.y)
            drawSparkle(
                center = center,
                radius = point.size * alpha,
                alpha = alpha
            )
        }
    }
}

private fun DrawScope.drawSparkle(
    center: Offset,
    radius: Float,
    alpha: Float
) {
    // Drawing stops here because the radial gradient below needs a positive radius.
    if (radius <= 0f) return

    // The halo reaches 3.5 radii; for example, a base size of 9 at full value gives 31.5 px.
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(
                Color.White.copy(alpha = alpha * 0.85f),
                Color(0xFFFFE066).copy(alpha = alpha * 0.45f),
                Color.Transparent
            ),
            center = center,
            radius = radius * 3.5f
        ),
        radius = radius * 3.5f,
        center = center,
        blendMode = BlendMode.Screen
    )

    // This line and the next cross to form the four-pointed sparkle. Each arm reaches 2.2 radii
    // from the centre with a stroke of 0.28 radius; for radius 9 that is 19.8 px and 2.52 px.
    drawLine(
        color = Color.White.copy(alpha = alpha),
        start = Offset(center.x - radius * 2.2f, center.y),
        end = Offset(center.x + radius * 2.2f, center.y),
        strokeWidth = radius * 0.28f,
        cap = StrokeCap.Round,
        blendMode = BlendMode.Screen
    )

    drawLine(
        color = Color.White.copy(alpha = alpha),
        start = Offset(center.x, center.y - radius * 2.2f),
        end = Offset(center.x, center.y + radius * 2.2f),
        strokeWidth = radius * 0.28f,
        cap = StrokeCap.Round,
        blendMode = BlendMode.Screen
    )

    // The small core, at 0.42 radius, is drawn last so it sits on top of the crossing lines.
    drawCircle(
        color = Color(0xFFFFF8C6).copy(alpha = alpha),
        radius = radius * 0.42f,
        center = center,
        blendMode = BlendMode.Screen
    )
}
