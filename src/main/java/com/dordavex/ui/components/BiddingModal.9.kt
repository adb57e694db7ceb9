package com.dordavex.ui.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.dordavex.R
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.pixelAssetBackground

// Scrollable strip of bid tiles with fading cues at both edges.
@Composable
private fun BidScrollStrip(
    bids: List<Int>,
    allowedBids: Set<Int>,
    selectedBid: Int?,
    actionPending: Boolean,
    onBidSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val scrollState = rememberScrollState()
    Box(modifier = modifier) {
        // Background is applied before horizontalScroll so the tray stays fixed, while the padding
        // after it scrolls with the tiles and lets the end tiles move clear of the edge cues.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(72.dp)
                .pixelAssetBackground(R.drawable.ui_bid_tray_matte)
                .horizontalScroll(scrollState)
                .padding(
                    horizontal = DordaVexSpacing.xxl,
                    vertical = DordaVexSpacing.md
                ),
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            verticalAlignment = Alignment.CenterVertically
        ) {
            bids.forEach { bid ->
                val isNil = bid == 0
                // Bids outside allowedBids still get a tile but are disabled, and a pending action
                // disables every tile.
                val enabled = bid in allowedBids && !actionPending
                val selected = selectedBid == bid
                // Bid 0 is shown as "Nil" and gets a wider tile.
                val label = if (isNil) "Nil" else "$bid"
                // The click lambda is remembered per bid and rebuilt only when enabled or the
                // callback changes; it checks enabled again before calling back.
                MatteBidTile(
                    label = label,
                    selected = selected,
                    enabled = enabled,
                    onClick = remember(enabled, onBidSelected, bid) {
                        { if (enabled) onBidSelected(bid) }
                    },
                    modifier = Modifier.width(if (isNil) 82.dp else 62.dp)
                )
            }
        }

        // The cues come after the Row in the Box, so they draw over the tiles, and they show
        // whatever the scroll position.
        ScrollCue(
            symbol = "‹",
            brush = Brush.horizontalGradient(
                colors = listOf(
                    DordaVexColors.navy950,
                    DordaVexColors.navy950.copy(alpha = 0f)
                )
            ),
            modifier = Modifier.align(Alignment.CenterStart)
        )
        ScrollCue(
            symbol = "›",
            brush = Brush.horizontalGradient(
                colors = listOf(
                    DordaVexColors.navy950.copy(alpha = 0f),
                    DordaVexColors.navy950
                )
            ),
            modifier = Modifier.align(Alignment.CenterEnd)
        )
    }
}
