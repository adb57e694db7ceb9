/*
 * Renders a bidding-order strip: a header row with a title and the running sum of placed bids,
 * then one chip per seat in the order given. The outer composable looks up each seat's bid, dealer
 * flag and list index and passes them to the private chip. The chip uses those values to choose
 * its bid text, border tone and opening marker. Only the chip whose seat equals currentSeat pulses
 * in opacity; every other chip is drawn fully opaque.
 */
package com.dordavex.ui.gamekit

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dordavex.engine.Seat

@Composable
fun BiddingOrderTracker(
    seatsInBidOrder: List<Seat>,
    currentSeat: Seat?,
    bids: Map<Seat, Int?>,
    humanSeat: Seat,
    partnerSeat: Seat?,
    dealerSeat: Seat?,
    compact: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Seats that have not bid are null and are dropped before summing, and a NIL bid adds 0. For
    // example, bids {A=3, B=0, C=null} show "Table 3", and an empty map shows "Table 0".
    val totalBid = bids.values.filterNotNull().sum()
    GamePanel(
        modifier = modifier,
        variant = GamePanelVariant.TableInset,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Bidding Order",
                color = DordaVexColors.fg1,
                fontWeight = FontWeight.Black,
                style = if (compact) DordaVexType.labelMedium else DordaVexType.labelLarge,
            )
            Text(
                text = "Table $totalBid",
                color = DordaVexColors.fg2,
                style = if (compact) DordaVexType.bodySmall else DordaVexType.labelMedium,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // Each chip gets weight(1f), so all seats share the row width equally. bids[seat]
            // returns null both for a missing key and for a stored null, so both cases count as no
            // bid yet.
            seatsInBidOrder.forEachIndexed { index, seat ->
                BiddingSeatChip(
                    seat = seat,
                    index = index,
                    currentSeat = currentSeat,
                    bid = bids[seat],
                    humanSeat = humanSeat,
                    partnerSeat = partnerSeat,
                    isDealer = dealerSeat == seat,
                    compact = compact,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
private fun BiddingSeatChip(
    seat: Seat,
    index: Int,
    currentSeat: Seat?,
    bid: Int?,
    humanSeat: Seat,
    partnerSeat: Seat?,
    isDealer: Boolean,
    compact: Boolean,
    modifier: Modifier = Modifier,
) {
    val isCurrent = currentSeat == seat
    // The transition runs in every chip, but its value is only applied when isCurrent. Opacity
    // goes from 0.78 to 1 over 860 ms and then reverses, so one full pulse takes 1720 ms.
    val pulse = rememberInfiniteTransition(label = "bidSeatPulse")
    val pulseAlpha by pulse.animateFloat(
        initialValue = 0.78f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(860),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "bidSeatPulseAlpha",
    )
    val label = seatDisplayName(seat, humanSeat, partnerSeat, true)
    // Branch order matters. A bid of 0 is checked before the general non-null case, so it reads
    // "NIL" rather than "0". Without a bid, the current seat shows "BID" and the others show
    // "WAIT".
    val bidLabel = when {
        bid == 0 -> "NIL"
        bid != null -> bid.toString()
        isCurrent -> "BID"
        else -> "WAIT"
    }
    // The first match wins, so the current seat is always blue500, even when it is the human's
    // seat. If partnerSeat equals humanSeat, the human branch takes it first. All remaining seats
    // fall through to red400.
    val toneColor = when {
        isCurrent -> DordaVexColors.blue500
        seat == humanSeat -> DordaVexColors.blue300
        seat == partnerSeat -> DordaVexColors.made
        else -> DordaVexColors.red400
    }
    // Only the first seat in bid order gets the opening marker
    val opening = when (index) {
        0 -> "1ST"
        else -> null
    }
    // alpha is applied before background, border and padding, so the pulse fades the whole chip
    // together. The border is stronger on the current seat (0.92 against 0.42).
    Box(
        modifier = modifier
            .alpha(if (isCurrent) pulseAlpha else 1f)
            .background(
                color = DordaVexColors.navy900.copy(alpha = 0.52f),
                shape = RoundedCornerShape(DordaVexRadius.lg),
            )
            .border(
                width = 1.dp,
                color = toneColor.copy(alpha = if (isCurrent) 0.92f else 0.42f),
                shape = RoundedCornerShape(DordaVexRadius.lg),
            )
            .padding(
                horizontal = DordaVexSpacing.sm,
                vertical = if (compact) DordaVexSpacing.xs else DordaVexSpacing.sm,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(if (compact) 2.dp else DordaVexSpacing.xs),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = label,
                    color = DordaVexColors.fg1,
                    fontWeight = FontWeight.Black,
                    style = DordaVexType.microLabel,
                )
                // The dealer tag appears only on the dealer's chip. SpaceBetween pushes it to the
                // far end of the name row.
                if (isDealer) {
                    Text(
                        text = "D",
                        color = DordaVexColors.gold400,
                        fontWeight = FontWeight.Black,
                        style = DordaVexType.microLabel,
                    )
                }
            }
            // The bid text dims to fg2 while no bid exists, which covers both "BID" and "WAIT". A
            // NIL bid is non-null, so it keeps fg1.
            Text(
                text = bidLabel,
                color = if (bid != null) DordaVexColors.fg1 else DordaVexColors.fg2,
                fontWeight = FontWeight.Black,
                style = if (compact) DordaVexType.labelMedium else DordaVexType.labelLarge,
            )
            if (opening != null) {
                Text(
                    text = opening,
                    color = DordaVexColors.blue300,
                    style = DordaVexType.microLabel,
                )
            }
        }
    }
}
