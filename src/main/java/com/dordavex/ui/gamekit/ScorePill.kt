/*
 * Draws score displays for two teams: a full-width strip with each team's score and bags on either
 * side of the target score, and a standalone pill that shows one labelled value. Both use
 * ScorePillTone to pick their look. The strip's segments turn the tone into an accent colour for
 * the label text. The pill turns the tone into a background drawable through scoreBackground.
 * Nothing is stored between compositions; every value comes from the parameters.
 */
package com.dordavex.ui.gamekit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordavex.R
import com.dordavex.engine.Team

/**
 * If a team is missing from either map, it shows as 0, so empty maps render "0" and "bags 0" on
 * both sides.
 */
@Composable
fun CompactScoreStrip(
    teamScores: Map<Team, Int>,
    teamBags: Map<Team, Int>,
    targetScore: Int,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .pixelAssetBackground(R.drawable.ui_panel_dark)
            .padding(horizontal = DordaVexSpacing.lg, vertical = DordaVexSpacing.sm),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CompactScoreSegment(
            label = "N/S",
            score = teamScores[Team.NORTH_SOUTH] ?: 0,
            bags = teamBags[Team.NORTH_SOUTH] ?: 0,
            tone = ScorePillTone.NorthSouth,
            modifier = Modifier.weight(1f)
        )
        // The weights 1 : 0.86 : 1 split the row's width, giving the target column 0.86/2.86,
        // about 30%, and each team segment about 35%.
        Column(
            modifier = Modifier.weight(0.86f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "TARGET",
                style = DordaVexType.microLabel,
                color = Color(0xFFE9F1FF)
            )
            Text(
                text = targetScore.toString(),
                style = DordaVexType.labelLarge,
                color = Color.White,
                fontWeight = FontWeight.Black
            )
        }
        CompactScoreSegment(
            label = "E/W",
            score = teamScores[Team.EAST_WEST] ?: 0,
            bags = teamBags[Team.EAST_WEST] ?: 0,
            tone = ScorePillTone.EastWest,
            modifier = Modifier.weight(1f)
        )
    }
}

/**
 * Unlike ScorePill, this segment shows its tone only through the label's accent colour, because
 * all segments sit on the strip's shared dark panel.
 */
@Composable
private fun CompactScoreSegment(
    label: String,
    score: Int,
    bags: Int,
    tone: ScorePillTone,
    modifier: Modifier = Modifier
) {
    // CompactScoreStrip never passes Neutral, but a when used as a value must cover every case.
    val accent = when (tone) {
        ScorePillTone.NorthSouth -> Color(0xFF79B5FF)
        ScorePillTone.EastWest -> Color(0xFFFF7A86)
        ScorePillTone.Neutral -> Color(0xFFFFD66B)
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.xs),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = label, style = DordaVexType.microLabel, color = accent, fontWeight = FontWeight.Bold)
            Text(text = score.toString(), style = DordaVexType.labelLarge, color = Color.White, fontWeight = FontWeight.Black)
        }
        Text(
            text = "bags $bags",
            style = DordaVexType.microLabel,
            color = Color(0xFFD2E0F8),
        )
    }
}

@Composable
fun ScorePill(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    tone: ScorePillTone = ScorePillTone.Neutral,
    subLabel: String? = null,
) {
    val labelColor = Color(0xFFE9F1FF)
    val valueColor = Color.White
    val subLabelColor = Color(0xFFD2E0F8)
    // The background comes before sizeIn and padding, so the drawable fills the whole padded area.
    // The minimum height rises from 62dp to 76dp only when a subLabel adds a third line.
    Column(
        modifier = modifier
            .pixelAssetBackground(scoreBackground(tone))
            .sizeIn(minWidth = 78.dp, minHeight = if (subLabel != null) 76.dp else 62.dp)
            .padding(horizontal = DordaVexSpacing.lg, vertical = DordaVexSpacing.xs),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label is uppercased here, so callers can pass it in any case.
        Text(text = label.uppercase(), style = DordaVexType.microLabel, color = labelColor)
        Text(text = value, style = DordaVexType.titleMedium, color = valueColor, fontWeight = FontWeight.Black)
        if (subLabel != null) {
            Text(text = subLabel, style = DordaVexType.microLabel, color = subLabelColor)
        }
    }
}

/**
 * Returns the drawable resource id that ScorePill passes to pixelAssetBackground for each tone.
 */
private fun scoreBackground(tone: ScorePillTone): Int = when (tone) {
    ScorePillTone.NorthSouth -> R.drawable.ui_score_blue
    ScorePillTone.EastWest -> R.drawable.ui_score_red
    ScorePillTone.Neutral -> R.drawable.ui_score_dark
}
