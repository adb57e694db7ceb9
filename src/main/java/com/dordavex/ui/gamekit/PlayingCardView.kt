/*
 * Draws one playing card, face up or face down, as a Compose element whose look follows selection,
 * press, playability, size mode and an optional grade glow. Press state from a shared interaction
 * source feeds an animated scale, so a touch or a selection enlarges the card smoothly. The grade
 * glow tints and thickens the border. A GREAT grade can also pulse that border's alpha forever,
 * while a BLUNDER grade paints red crack lines over the face. Theme tokens supply the back image
 * and the back colour, and the card's face drawable comes from the card itself.
 */
package com.dordavex.ui.gamekit

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.dordavex.engine.Card
import com.dordavex.ui.theme.SpadesThemeTokens

@Composable
fun PlayingCardView(
    card: Card?,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    playable: Boolean = true,
    compact: Boolean = false,
    backSide: Boolean = false,
    gradeGlow: CardGradeGlow? = null,
    animateGradeGlow: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    val visuals = SpadesThemeTokens.visuals
    val cardBackRes = SpadesThemeTokens.cardBackOption.cardBackRes
    // The same interaction source is passed to clickable below, and that is what makes the pressed
    // flag change; without onClick it stays false.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Selected outranks pressed, so pressing an already selected card keeps SelectScale; each
    // change animates with the shared card motion spec.
    val scale by animateFloatAsState(
        targetValue = when {
            selected -> GameMotion.SelectScale
            pressed -> GameMotion.PressScale
            else -> 1f
        },
        animationSpec = GameMotion.card,
        label = "playingCardScale",
    )

    val width = if (compact) DordaVexCardSize.compactWidth else DordaVexCardSize.handWidth
    val height = if (compact) DordaVexCardSize.compactHeight else DordaVexCardSize.handHeight
    val shape: Shape = RoundedCornerShape(if (compact) DordaVexRadius.lg else DordaVexRadius.card)
    // Only a GREAT grade with animation enabled pulses; otherwise the glow rests at a fixed alpha.
    val breathingAlpha = if (gradeGlow == CardGradeGlow.GREAT && animateGradeGlow) {
        val gradeTransition = rememberInfiniteTransition(label = "cardGradeGlow")
        val animatedAlpha by gradeTransition.animateFloat(
            initialValue = 0.48f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 760),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "cardGradeGlowAlpha",
        )
        animatedAlpha
    } else {
        // This is the fixed value when there is no pulse; only the gold GREAT colour reads it, and
        // the BLUNDER red ignores it.
        0.9f
    }

    val restingGlowColor: Color? = when (gradeGlow) {
        null -> null
        CardGradeGlow.GREAT -> DordaVexColors.gold400.copy(alpha = breathingAlpha)
        CardGradeGlow.BLUNDER -> Color(0xFFE84855)
    }

    // Order matters here: offset and scale move the drawn card without changing its layout size,
    // and alpha dims everything, including the face image. Clip comes before background, so the
    // fill and the image get the rounded corners.
    Box(
        modifier
            .size(width, height)
            .offset(y = if (selected) (-10).dp else 0.dp)
            .scale(scale)
            .alpha(if (playable) 1f else 0.38f)
            .clip(shape)
            .then(
                if (backSide) {
                    Modifier.background(visuals.dealCardBack)
                } else {
                    Modifier.background(
                        Brush.verticalGradient(
                            listOf(DordaVexColors.cardWhite, DordaVexColors.cardBottom)
                        )
                    )
                }
            )
            .border(
                width = when {
                    // A grade glow gets the thickest border even when the card is also selected,
                    // and its colour likewise overrides the selection colour below.
                    gradeGlow != null -> 2.2.dp
                    selected -> 1.6.dp
                    else -> 1.2.dp
                },
                color = restingGlowColor
                    ?: if (selected) DordaVexColors.winningGlow else if (backSide) DordaVexColors.blue500 else DordaVexColors.cardBorder,
                shape = shape,
            )
            .then(
                if (onClick != null) {
                    // Indication is off, so the only press feedback is the scale animation; with
                    // playable false the click is disabled and the card stays dimmed.
                    Modifier.clickable(
                        interactionSource = interaction,
                        indication = null,
                        enabled = playable,
                        onClick = onClick,
                    )
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // The back side wins even when a card is given; a face-up call with a null card shows only
        // the gradient fill and the border.
        if (backSide) {
            Image(
                painter = painterResource(cardBackRes),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else if (card != null) {
            Image(
                painter = painterResource(card.faceDrawableRes()),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Cracks are drawn only over a visible face, never on the back.
            if (gradeGlow == CardGradeGlow.BLUNDER) {
                Canvas(Modifier.fillMaxSize()) {
                    val crackColor = Color(0xFFE84855).copy(alpha = 0.9f)
                    // Stroke widths are raw pixels, not dp, so they do not scale with screen
                    // density.
                    val stroke = if (compact) 2.2f else 2.8f
                    fun drawCrack(sx: Float, sy: Float, ex: Float, ey: Float) {
                        drawLine(
                            color = crackColor,
                            start = Offset(sx, sy),
                            end = Offset(ex, ey),
                            strokeWidth = stroke,
                            cap = StrokeCap.Round,
                        )
                    }

                    // For a 100 by 140 px canvas: cx is 56 and cy is 53.2. The first crack runs
                    // from (56, 0) to the junction at (48, 53.2). From the junction, one crack
                    // goes to (62, 86.8), which then continues to (72, 140), and another branches
                    // to (25, 72.8). A faint 7 px circle marks the junction.
                    val cx = size.width * 0.56f
                    val cy = size.height * 0.38f
                    drawCrack(cx, 0f, cx - size.width * 0.08f, cy)
                    drawCrack(cx - size.width * 0.08f, cy, cx + size.width * 0.06f, size.height * 0.62f)
                    drawCrack(cx - size.width * 0.08f, cy, size.width * 0.25f, size.height * 0.52f)
                    drawCrack(cx + size.width * 0.06f, size.height * 0.62f, size.width * 0.72f, size.height)
                    drawCircle(
                        color = crackColor.copy(alpha = 0.22f),
                        radius = 0.07f * size.minDimension,
                        center = Offset(cx - size.width * 0.08f, cy),
                        style = Stroke(width = stroke),
                    )
                }
            }
        }
    }
}
