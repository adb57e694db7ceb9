package com.dordavex.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType

// The MatteScoreSegment composable draws a label, a score and a bag count.

@Composable
private fun MatteScoreSegment(
    label: String,
    score: Int,
    bags: Int,
    accent: Color,
    modifier: Modifier = Modifier,
) {
    // Children stack from the top and are centered horizontally, so the score row and the bag line
    // stay aligned within whatever width the caller's modifier gives.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label and score share one row, centered vertically because MicroLabel and
        // LabelMedium differ in height.
        Row(
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.Xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = label,
                style = DordaVexType.MicroLabel,
                color = accent,
                fontWeight = FontWeight.Bold,
            )
            // A negative score shows with a leading minus, e.g. -40.
            Text(
                text = score.toString(),
                style = DordaVexType.LabelMedium,
                color = DordaVexColors.Fg1,
                fontWeight = FontWeight.Black,
            )
        }
        // The bag count sits on its own line and uses Fg2 rather than Fg1, so it reads as
        // secondary to the score.
        Text(
            text = "bags $bags",
            style = DordaVexType.MicroLabel,
            color = DordaVexColors.Fg2,
        )
    }
}
