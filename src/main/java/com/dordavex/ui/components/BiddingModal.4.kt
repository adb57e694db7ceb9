package com.dordavex.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordavex.R
import com.dordavex.engine.Team
import com.dordavex.ui.gamekit.pixelAssetBackground
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType

// Draws a faint gold rule near the top edge.
private fun DrawScope.drawGoldLine() {
    // The line is centred 1.5dp down and is 1.5dp wide, so the stroke covers 0.75dp to 2.25dp and
    // stays inside the top edge.
    val y = 1.5.dp.toPx()
    drawLine(
        color = DordaVexColors.gold400.copy(alpha = 0.34f),
        start = androidx.compose.ui.geometry.Offset(0f, y),
        end = androidx.compose.ui.geometry.Offset(size.width, y),
        strokeWidth = 1.5.dp.toPx(),
    )
}

/**
 * Only records the choice, replacing any earlier one. Submitting is done separately by submitBid.
 */
private fun selectBid(selectedBid: MutableState<Int?>, bid: Int) {
    selectedBid.value = bid
}

// Submits the selected bid unless an action is still pending.
private fun submitBid(selectedBid: MutableState<Int?>, actionPending: Boolean, onBid: (Int) -> Unit) {
    // onBid runs only when a bid is selected and no action is pending. Either early return leaves
    // the selection in place, so a later tap can still submit it.
    val bid = selectedBid.value ?: return
    if (actionPending) return
    onBid(bid)
}

@Composable
private fun MatteScoreStrip(
    teamScores: Map<Team, Int>,
    teamBags: Map<Team, Int>,
    targetScore: Int,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .height(72.dp)
            .pixelAssetBackground(R.drawable.ui_bid_score_strip_matte)
            .padding(horizontal = DordaVexSpacing.xl, vertical = DordaVexSpacing.sm),
        horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MatteScoreSegment(
            label = "N/S",
            score = teamScores[Team.NORTH_SOUTH] ?: 0,
            bags = teamBags[Team.NORTH_SOUTH] ?: 0,
            accent = DordaVexColors.blue300,
            modifier = Modifier.weight(1f),
        )
        // Weights 1 : 0.82 : 1 give this column about 29% (0.82 / 2.82) of the width left after
        // spacing, and each team segment about 35%.
        Column(
            modifier = Modifier.weight(0.82f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "TARGET",
                color = DordaVexColors.fg2,
                style = DordaVexType.microLabel,
            )
            Text(
                text = targetScore.toString(),
                color = DordaVexColors.fg1,
                fontWeight = FontWeight.Black,
                style = DordaVexType.labelLarge,
            )
        }
        MatteScoreSegment(
            label = "E/W",
            score = teamScores[Team.EAST_WEST] ?: 0,
            bags = teamBags[Team.EAST_WEST] ?: 0,
            accent = DordaVexColors.red400,
            modifier = Modifier.weight(1f),
        )
    }
}
