/*
 * Draws one playing card face in Compose and provides a compact variant. PlayingCard reads the
 * theme visuals and picks a red or dark ink from the suit. It runs three 180 ms animations (lift,
 * scale and border tint) from the same condition, highlight && enabled, so they always move
 * together. The animated values feed a graphicsLayer and the inner border, a click handler is
 * attached only when a callback is given, and a disabled card is dimmed to 38% alpha. CompactCard
 * draws nothing itself and hands its arguments to PlayingCardView with no click handler.
 */
package com.dordavex.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dordavex.engine.Card
import com.dordavex.ui.gamekit.CardGradeGlow
import com.dordavex.ui.gamekit.PlayingCardView
import com.dordavex.ui.theme.SpadesThemeTokens

/**
 * Highlight has no visible effect unless enabled is also true: a disabled, highlighted card keeps
 * zero lift, scale 1 and the theme border colour.
 */
@Composable
fun PlayingCard(
    card: Card,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    highlight: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    val visuals = SpadesThemeTokens.visuals
    // This one ink is used for every rank label and suit glyph below, including the faded bottom
    // pips.
    val suitColor = if (card.suit.isRed) Color(0xFFC73232) else Color(0xFF1A2438)

    // The negative target lifts the card upward, because it becomes translationY in graphicsLayer;
    // that value is in pixels, not dp.
    val animatedElevation by animateFloatAsState(
        targetValue = if (highlight && enabled) -6f else 0f,
        animationSpec = tween(durationMillis = 180),
        label = "cardLift",
    )

    // graphicsLayer scaling changes only drawing, not layout. A 136 dp card drawn at 1.02 appears
    // about 138.7 dp tall while neighbours keep their places.
    val animatedScale by animateFloatAsState(
        targetValue = if (highlight && enabled) 1.02f else 1f,
        animationSpec = tween(durationMillis = 180),
        label = "cardScale",
    )

    val animatedBorder by animateColorAsState(
        targetValue = if (highlight && enabled) Color(0xFFFFD86B) else visuals.cardBorder,
        animationSpec = tween(durationMillis = 180),
        label = "cardBorderTint",
    )

    // If onClick is null, no clickable is added, so there is no ripple or click semantics. If a
    // callback is given but enabled is false, the clickable stays attached but ignores taps.
    val clickableModifier = if (onClick != null) {
        Modifier.clickable(enabled = enabled, onClick = onClick)
    } else {
        Modifier
    }

    // The shadow modifier sits outside the graphicsLayer, so lift and scale move the card content
    // but not the shadow's layer.
    Surface(
        modifier = modifier
            .height(136.dp)
            .fillMaxWidth()
            .shadow(8.dp, RoundedCornerShape(14.dp))
            .graphicsLayer {
                translationY = animatedElevation
                scaleX = animatedScale
                scaleY = animatedScale
            }
            .then(clickableModifier)
            .alpha(if (enabled) 1f else 0.38f)
            .semantics(mergeDescendants = false) {
                // For a rank labelled "Q" and a suit named HEARTS, this reads "Q of hearts": only
                // the suit name is lowercased.
                contentDescription = "${card.rank.label} of ${card.suit.name.lowercase()}"
            },
        shape = RoundedCornerShape(14.dp),
        color = Color(0xFFFDFDFF),
    ) {
        // The border wraps the gradient background, so the animated tint is drawn over the
        // gradient's edge. The 10 dp padding applies inside both. SpaceBetween spreads the four
        // children from top to bottom.
        Column(
            modifier = Modifier
                .border(
                    width = 1.2.dp,
                    color = animatedBorder,
                    shape = RoundedCornerShape(14.dp),
                )
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            visuals.cardTop,
                            visuals.cardBottom,
                        ),
                    ),
                    shape = RoundedCornerShape(14.dp),
                )
                .padding(10.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
                Text(
                    text = card.rank.label,
                    color = suitColor,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = card.suit.symbol,
                        color = suitColor,
                        fontSize = 36.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = card.rank.label,
                        color = suitColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }

                // Two faint 35% alpha pips, pushed to the left and right edges, form the bottom
                // row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = card.suit.symbol,
                        color = suitColor.copy(alpha = 0.35f),
                        fontSize = 14.sp,
                    )
                    Text(
                        text = card.suit.symbol,
                        color = suitColor.copy(alpha = 0.35f),
                        fontSize = 14.sp,
                    )
                }
            }
        }
}

/**
 * The values false, true, true are passed by position to PlayingCardView's parameters that follow
 * modifier, so changing the order of that signature would silently change their meaning.
 */
@Composable
fun CompactCard(
    card: Card,
    modifier: Modifier = Modifier,
    gradeGlow: CardGradeGlow? = null,
    animateGradeGlow: Boolean = true,
) {
    PlayingCardView(
        card,
        modifier,
        false,
        true,
        true,
        gradeGlow = gradeGlow,
        animateGradeGlow = animateGradeGlow,
        onClick = null,
    )
}
