package com.dordavex.ui.effects

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.sp

import com.dordavex.ui.gamekit.DordaVexColors

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

import kotlinx.coroutines.delay

/**
 * The per-beat confetti parameters. This is the tunable surface of the
 * celebration system: derived from [ConfettiStyle] by default, or **overridden at
 * render time by a supplied [ConfettiSkin]** for a Victory beat.
 *
 * @property durationMs total animation length before the overlay clears itself.
 * @property fromTop true = a falling rain from the top edge; false =
 *   a radial burst from screen center.
 */
data class ConfettiSpec(
    val count: Int,
    val colors: List<Color>,
    val glyphs: List<String?>,
    val durationMs: Int,
    val fromTop: Boolean
)

/**
 * The effective spec for a beat: the base spec for the style, with a Victory
 * beat's colors / glyphs / duration overridden by the supplied [victorySkin].
 * Null skin inherits the base.
 */
fun specFor(style: ConfettiStyle, victorySkin: ConfettiSkin? = null): ConfettiSpec {
    val base = when (style) {
        ConfettiStyle.Victory -> ConfettiSpec(
            count = 60,
            colors = listOf(
                DordaVexColors.gold400,
                Color.White,
                Color(0xFFFFE39A),
                DordaVexColors.blue300
            ),
            glyphs = listOf("♠", "♥", "♦", "♣"),
            durationMs = 2500,
            fromTop = true
        )
        ConfettiStyle.ContractMade -> ConfettiSpec(
            count = 32,
            colors = listOf(DordaVexColors.made, Color.White),
            glyphs = listOf("♠", "♣"),
            durationMs = 1400,
            fromTop = true
        )
        ConfettiStyle.OpponentSet -> ConfettiSpec(
            count = 32,
            colors = listOf(DordaVexColors.gold400, Color.White),
            glyphs = listOf("♠", "♦"),
            durationMs = 1400,
            fromTop = true
        )
        ConfettiStyle.Shatter -> ConfettiSpec(
            count = 14,
            colors = listOf(DordaVexColors.set, Color(0xFF3D1212)),
            glyphs = emptyList(), // no glyphs: pieces draw as plain rects
            durationMs = 650,
            fromTop = false
        )
    }
    /**
     * Only a Victory beat takes the skin. Every other style ignores it and returns its base spec.
     */
    if (style != ConfettiStyle.Victory || victorySkin == null) return base
    /**
     * Glyphs are taken as given: an empty skin list makes randomOrNull yield null, so every piece
     * draws as a plain rect.
     */
    return base.copy(
        // A skin's colors replace the rain palette; an empty list inherits the base.
        colors = victorySkin.colors.ifEmpty { base.colors },
        glyphs = victorySkin.glyphs,
        durationMs = victorySkin.durationMs ?: base.durationMs
    )
}

/** Lifetime of a trigger's celebration burst (ms) — mirrors [specFor] duration. */
fun confettiDurationMs(style: ConfettiStyle): Long = specFor(style).durationMs.toLong()

private data class ConfettiPiece(
    var x: Float,
    var y: Float,
    var vx: Float,
    var vy: Float,
    var rotation: Float,
    var angularVelocity: Float,
    val sizePx: Float,
    val color: Color,
    val glyph: String?,
    var alpha: Float = 1f
)

/**
 * Celebration burst. Plays on [trigger] (keyed by its id, so a rapid second
 * beat re-plays), on a Canvas overlay. Cosmetic only — never consumes touch.
 * Under reduced motion it uses fewer pieces and a shorter run.
 *
 * [victorySkin] themes the **Victory** rain (palette + glyphs + duration);
 * null inherits the base look.
 */
@Composable
fun ConfettiOverlay(
    trigger: ConfettiTrigger?,
    config: GameEffectConfig,
    modifier: Modifier = Modifier,
    victorySkin: ConfettiSkin? = null
) {
    if (!config.visualEffectsEnabled) return

    val textMeasurer = rememberTextMeasurer()
    var canvasSize by remember { mutableStateOf(Size.Zero) }
    var pieces by remember { mutableStateOf<List<ConfettiPiece>>(emptyList()) }

    // Re-seed + animate whenever a new trigger (id) arrives.
    LaunchedEffect(trigger?.id, victorySkin) {
        val t = trigger ?: return@LaunchedEffect
        // The size comes from onSizeChanged, so it is still zero before the first layout. A
        // trigger that arrives then draws nothing, and since the size is not an effect key, that
        // trigger is not replayed later.
        if (canvasSize.width <= 0f || canvasSize.height <= 0f) return@LaunchedEffect

        val spec = specFor(t.style, victorySkin)
        var count = spec.count
        // Halves the count with a floor of 6: Victory 60→30, ContractMade 32→16, Shatter 14→7.
        if (config.reducedMotion) count = (count / 2).coerceAtLeast(6)

        var duration = spec.durationMs
        // A 0.6 scale gives, for example, 2500→1500 ms and 650→390 ms.
        if (config.reducedMotion) duration = (duration * 0.6f).toInt()

        // Colors are never empty here, because every base list has entries and an empty skin list
        // falls back to the base. This keeps random() from throwing.
        pieces = List(count) {
            if (spec.fromTop) {
                // Pieces start above the top edge, between 40 px and 40 px plus a quarter of the
                // height, so they enter from off-screen. They fall at 0.16–0.30 px/ms.
                ConfettiPiece(
                    x = Random.nextFloat() * canvasSize.width,
                    y = -40f - Random.nextFloat() * canvasSize.height * 0.25f,
                    vx = (Random.nextFloat() - 0.5f) * 0.12f,
                    vy = 0.16f + Random.nextFloat() * 0.14f,
                    rotation = Random.nextFloat() * 360f,
                    angularVelocity = (Random.nextFloat() - 0.5f) * 0.5f,
                    sizePx = 15f + Random.nextFloat() * 13f,
                    color = spec.colors.random(),
                    glyph = spec.glyphs.randomOrNull()
                )
            } else {
                val angle = Random.nextFloat() * (2f * PI.toFloat())
                // Burst speed is 0.09–0.18 px/ms. The vertical part is halved and biased +0.05
                // downward, so the spray is flat and sinks.
                val speed = 0.09f + Random.nextFloat() * 0.09f
                ConfettiPiece(
                    x = canvasSize.width / 2f,
                    y = canvasSize.height / 2f,
                    vx = cos(angle) * speed,
                    vy = sin(angle) * speed * 0.5f + 0.05f,
                    rotation = Random.nextFloat() * 360f,
                    angularVelocity = (Random.nextFloat() - 0.5f) * 0.7f,
                    sizePx = 6f + Random.nextFloat() * 5f,
                    color = spec.colors.random(),
                    glyph = null
                )
            }
        }

        // Velocities are in px per ms, and each step advances a fixed 16 ms. Elapsed therefore
        // counts nominal frames rather than wall-clock time.
        val frameMs = 16L
        var elapsed = 0L
        // Alpha holds at 1 for the first 70%, then falls linearly to 0. For 1400 ms the fade
        // starts at 980, and at 1190 the alpha is 0.5.
        val fadeStart = duration * 0.7f
        while (elapsed < duration) {
            delay(frameMs)
            elapsed += frameMs
            val fade = if (elapsed > fadeStart) {
                (1f - (elapsed - fadeStart) / (duration - fadeStart)).coerceIn(0f, 1f)
            } else 1f
            // Assigning a new list is what changes state and triggers a redraw. Mutating the
            // pieces' vars in place would not.
            pieces = pieces.map {
                it.copy(
                    x = it.x + it.vx * frameMs,
                    y = it.y + it.vy * frameMs,
                    vy = it.vy + 0.0009f * frameMs, // gravity
                    rotation = it.rotation + it.angularVelocity * frameMs,
                    alpha = fade
                )
            }
        }
        // Clearing the list leaves an empty canvas until the next trigger.
        pieces = emptyList()
    }

    Canvas(
        modifier = modifier.onSizeChanged {
            canvasSize = Size(it.width.toFloat(), it.height.toFloat())
        }
    ) {
        pieces.forEach { p ->
            val center = Offset(p.x, p.y)
            rotate(p.rotation, pivot = center) {
                val g = p.glyph
                if (g != null) {
                    val layout = textMeasurer.measure(
                        AnnotatedString(g),
                        TextStyle(
                            color = p.color,
                            fontSize = p.sizePx.sp,
                            fontWeight = FontWeight.Black
                        )
                    )
                    // Offsetting by half the layout size centers the glyph on (x, y), which is
                    // also the rotation pivot.
                    drawText(
                        textLayoutResult = layout,
                        topLeft = Offset(
                            p.x - layout.size.width / 2f,
                            p.y - layout.size.height / 2f
                        ),
                        alpha = p.alpha
                    )
                } else {
                    // The rect is 0.66 times its width tall. Moving it up by a third of the size
                    // centers it on the pivot.
                    drawRect(
                        color = p.color.copy(alpha = p.alpha),
                        topLeft = Offset(p.x - p.sizePx / 2f, p.y - p.sizePx / 3f),
                        size = Size(p.sizePx, p.sizePx * 0.66f)
                    )
                }
            }
        }
    }
}
