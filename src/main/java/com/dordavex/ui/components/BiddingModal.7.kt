package com.dordavex.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dordavex.R
import com.dordavex.engine.Seat
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType
import com.dordavex.ui.gamekit.pixelAssetBackground
import com.dordavex.ui.gamekit.seatDisplayName

// Draws one seat cell of the bidding order, with its background, seat name, bid status and dealer mark.
@Composable
private fun MatteBiddingSeatCell(
    seat: Seat,
    index: Int,
    currentSeat: Seat?,
    bid: Int?,
    humanSeat: Seat,
    partnerSeat: Seat?,
    isDealer: Boolean,
    modifier: Modifier = Modifier,
) {
    // A null currentSeat leaves every cell inactive.
    val active = currentSeat == seat
    val background =
        when {
            // Active is tested first, so the seat now bidding gets the active background even when
            // it is the human's or partner's seat.
            active -> R.drawable.ui_bid_order_cell_active_matte
            // With a null partnerSeat, only the human seat gets this background.
            seat == humanSeat || seat == partnerSeat -> R.drawable.ui_bid_order_cell_ns_matte
            else -> R.drawable.ui_bid_order_cell_ew_matte
        }
    val value =
        when {
            // Zero is tested before the general non-null case, so a zero bid reads "NIL" rather
            // than "0".
            bid == 0 -> "NIL"
            bid != null -> bid.toString()
            active -> "BID"
            else -> "WAIT"
        }
    Box(
        modifier =
            modifier
                .height(96.dp)
                .pixelAssetBackground(background)
                .padding(horizontal = DordaVexSpacing.md, vertical = DordaVexSpacing.sm),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    seatDisplayName(seat, humanSeat, partnerSeat, true),
                    color = DordaVexColors.fg1,
                    fontWeight = FontWeight.Black,
                    maxLines = 1,
                    style = DordaVexType.microLabel,
                )
                if (isDealer) {
                    Text(
                        "D",
                        color = DordaVexColors.gold400,
                        fontWeight = FontWeight.Black,
                        style = DordaVexType.microLabel,
                    )
                }
            }
            // Only "WAIT" cells are dimmed; placed bids and the active "BID" prompt use the main
            // colour.
            Text(
                value,
                color = if (bid == null && !active) DordaVexColors.fg2 else DordaVexColors.fg1,
                fontWeight = FontWeight.Black,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = DordaVexType.labelMedium,
            )
            // A single space keeps this third line's height in cells that are not first, so
            // SpaceBetween spaces every cell alike.
            Text(
                if (index == 0) "1ST" else " ",
                color = DordaVexColors.fg2,
                maxLines = 1,
                style = DordaVexType.microLabel,
            )
        }
    }
}
