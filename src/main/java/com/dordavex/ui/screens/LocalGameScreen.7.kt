package com.dordavex.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dordavex.ui.gamekit.GamePanel
import com.dordavex.ui.gamekit.GamePanelVariant

@Composable
private fun RoundTransitionSheet(modifier: Modifier = Modifier) {
    // Before any round is recorded, the sheet shows round 1 with zero bids and tricks but the
    // current running scores, so it can render before the first round ends.
    GamePanel(
        modifier = modifier.fillMaxWidth(),
        variant = GamePanelVariant.TableInset,
        content = {
        val entry = ScoreKeeper.scoreHistory.lastOrNull()
            ?: RoundScoreEntry(
                round = 1,
                nsTricks = 0,
                ewTricks = 0,
                nsBid = 0,
                ewBid = 0,
                nsScore = ScoreKeeper.scores.nsScore,
                ewScore = ScoreKeeper.scores.ewScore,
                nsNil = false,
                ewNil = false
            )
        val summary = ScoreKeeper.lastRoundSummary
        Column(verticalArrangement = Arrangement.spacedBy(GameSpacing.Xs)) {
            Text(
                text = "ROUND SUMMARY",
                style = GameTypography.MicroCaps,
                color = GameColors.InkSecondary
            )
            Text(
                text = "Round ${entry.round} close-out",
                style = GameTypography.SectionTitle,
                color = GameColors.InkPrimary
            )
            Text(
                text = summary?.headline ?: "NS ${entry.nsScore} • EW ${entry.ewScore}",
                style = GameTypography.BodyLarge,
                color = GameColors.InkPrimary
            )
            // Without a summary, each side shows as bid/tricks, e.g. "NS 4/5" for a bid of 4 that
            // took 5.
            Text(
                text = summary?.details ?: "NS ${entry.nsBid}/${entry.nsTricks} • EW ${entry.ewBid}/${entry.ewTricks}",
                style = GameTypography.SecondaryBody,
                color = GameColors.InkSecondary
            )
            Text(
                text = "Spades — NS ${entry.nsScore}, EW ${entry.ewScore}",
                style = GameTypography.SecondaryBody,
                color = GameColors.InkSecondary
            )
        }
        }
    )
}

// Picks the toast glyph and colours from keywords in the message.
private fun resolveToastTone(message: String?): ToastTone {
    if (message.isNullOrBlank()) {
        return ToastTone("", accentColor = Color(0xFF6A7A90))
    }
    // Lowercasing makes the keyword checks case-insensitive.
    val normalized = message.lowercase()
    // Order matters: a message containing both "won trick" and "illegal" gets the check tone.
    return when {
        "won trick" in normalized ->
            ToastTone("✓", Color(0xEE244428), Color(0xFFE8FFE6), Color(0xFF9BE49F))
        "follow" in normalized || "not your turn" in normalized || "illegal" in normalized ->
            ToastTone("!", Color(0xEE5A2A2A), Color(0xFFFFE3E3), Color(0xFFFFA9A9))
        else ->
            ToastTone("•", accentColor = Color(0xFF9BC3FF))
    }
}

// Sweeps a highlight band across the cue from left to right while it is visible.
@Composable
private fun TurnScanCue(
    visible: Boolean,
    trackColor: Color,
    pulseColor: Color,
    modifier: Modifier = Modifier
) {
    // Returning before the transition is created means no animation runs while hidden.
    if (!visible) return

    val transition = rememberInfiniteTransition(label = "turnScan")
    // Progress overshoots 0..1 so the band starts and ends fully off the edges. At -0.4 it spans
    // -0.64 to -0.16 of the width, and at 1.4 it spans 1.16 to 1.64, so the restart never pops.
    val progress by transition.animateFloat(
        initialValue = -0.4f,
        targetValue = 1.4f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1_700, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "turnScanProgress"
    )

    Box(
        modifier = modifier.background(trackColor, RoundedCornerShape(6.dp)).drawWithContent {
            // Content is drawn first so the band is painted over it.
            drawContent()
            // The band is 48% of the width. For a 200 px cue at progress 0.5, it runs from 52 to
            // 148.
            val startX = size.width * (progress - 0.24f)
            val endX = size.width * (progress + 0.24f)
            drawRect(
                brush = Brush.horizontalGradient(
                    colors = listOf(Color.Transparent, pulseColor, Color.Transparent),
                    startX = startX,
                    endX = endX
                )
            )
        }
    )
}
