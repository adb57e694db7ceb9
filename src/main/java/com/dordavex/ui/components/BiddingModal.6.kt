package com.dordavex.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.material3.Text
import com.dordavex.R
import com.dordavex.engine.Seat
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType
import com.dordavex.ui.gamekit.pixelAssetBackground

// Matte bidding order panel: a column with a header row (title and table total)
// above a row with one seat cell per player in bid order.
@Composable
private fun MatteBiddingOrderTracker(
    seatsInBidOrder: List<Seat>,
    currentSeat: Seat?,
    bids: Map<Seat, Int?>,
    humanSeat: Seat,
    partnerSeat: Seat?,
    dealerSeat: Seat?,
    modifier: Modifier = Modifier,
) {
    // Only placed bids count toward the total; seats still waiting (null) are skipped, and an
    // empty map gives 0. For example, bids of 3, 4, null and 2 show "Table 9".
    val tableTotal = bids.values.filterNotNull().sum()
    Column(
        modifier = modifier
            .pixelAssetBackground(R.drawable.ui_bid_order_panel_matte)
            .padding(horizontal = DordaVexSpacing.xl, vertical = DordaVexSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
        horizontalAlignment = Alignment.Start,
    ) {
        // SpaceBetween puts the title at the left edge and the total at the right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Bidding Order",
                style = DordaVexType.labelMedium,
                color = DordaVexColors.fg1,
                fontWeight = FontWeight.Black,
            )
            Text(
                text = "Table $tableTotal",
                style = DordaVexType.bodySmall,
                color = DordaVexColors.fg2,
                maxLines = 1,
            )
        }
        // Every cell has weight 1f, so the seats split the row width equally however many there
        // are.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            verticalAlignment = Alignment.Top,
        ) {
            // Cells follow the list order, and index is each seat's position in bidding. A seat
            // missing from bids gets null, the same as one that hasn't bid yet.
            seatsInBidOrder.forEachIndexed { index, seat ->
                MatteBiddingSeatCell(
                    seat = seat,
                    index = index,
                    currentSeat = currentSeat,
                    bid = bids[seat],
                    humanSeat = humanSeat,
                    partnerSeat = partnerSeat,
                    isDealer = dealerSeat == seat,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
