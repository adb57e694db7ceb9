package com.dordavex.ui.gamekit

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The player's points balance as a gold chip; a tap runs [onClick].
 */
@Composable
fun PointsTrackerBadge(
    points: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    GameChip(
        label = "$points pts",
        modifier = modifier,
        tone = GameChipTone.Gold,
        onClick = onClick,
        tintWhenUnselected = true,
    )
}
