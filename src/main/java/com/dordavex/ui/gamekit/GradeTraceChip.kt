/*
 * Shows one graded play as a panel: a badge toned by the grade, the play's description beside it,
 * and the reason underneath. The grade sets both the badge tone, through gradeTone, and the panel
 * variant.
 */
package com.dordavex.ui.gamekit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.dordavex.engine.MomentumEvaluator

/**
 * One graded decision in the match review: the grade badge and what was played, with the reason
 * underneath.
 */
@Composable
fun GradeTraceChip(
    grade: MomentumEvaluator.PlayGrade,
    description: String,
    trace: String,
    modifier: Modifier = Modifier,
) {
    // Only BLUNDER gets the Danger panel; every other grade uses the default panel.
    GamePanel(
        modifier = modifier,
        variant = if (grade == MomentumEvaluator.PlayGrade.BLUNDER) GamePanelVariant.Danger else GamePanelVariant.Default,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The badge text is the enum constant's name as written, such as "BLUNDER".
            GameBadge(label = grade.name, tone = gradeTone(grade))
            Text(
                text = description,
                style = DordaVexType.labelMedium,
                color = DordaVexColors.fg1,
                fontWeight = FontWeight.Bold,
            )
        }
        Text(text = trace, style = DordaVexType.bodySmall, color = DordaVexColors.fg2)
    }
}

/**
 * This when is an expression with no else branch, so adding a PlayGrade entry stops compilation
 * until that entry gets a tone here.
 */
private fun gradeTone(grade: MomentumEvaluator.PlayGrade): GameChipTone = when (grade) {
    MomentumEvaluator.PlayGrade.GREAT -> GameChipTone.Gold
    MomentumEvaluator.PlayGrade.GOOD -> GameChipTone.Green
    // MISTAKE stays neutral, so red appears only for BLUNDER, on both badge and panel.
    MomentumEvaluator.PlayGrade.MISTAKE -> GameChipTone.Neutral
    MomentumEvaluator.PlayGrade.BLUNDER -> GameChipTone.Red
}
