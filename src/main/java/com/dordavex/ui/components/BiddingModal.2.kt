package com.dordavex.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dordavex.engine.Seat
import com.dordavex.ui.gamekit.DordaVexColors

@Composable
fun BiddingModal(
    engineState: EngineState,
    dealerSeat: Seat,
    handsPerMatch: Int,
    // Scoreboard context shown inside the modal.
    teamScores: Map<Seat, Int>,
    teamBags: Map<Seat, Int>,
    // Rules settings used to work out which bids are allowed.
    settings: com.dordavex.engine.GameSettings,
    onBid: (Int) -> Unit,
    contractBidMax: Int = 13,
    modifier: Modifier = Modifier,
) {
    val visible = engineState is EngineState.Bidding
    val bidding = engineState as? EngineState.Bidding

    val seatsInBidOrder = remember(dealerSeat) {
        // The dealer bids last, after the three seats that follow it.
        listOf(dealerSeat.next(), dealerSeat.next().next(), dealerSeat.next().next().next(), dealerSeat)
    }
    // Outside bidding this falls back to the playing seat, then to the dealer, so the sheet always
    // has a seat to highlight.
    val currentSeat = bidding?.currentSeat ?: (engineState as? EngineState.Playing)?.currentSeat ?: seatsInBidOrder.last()
    val bids = bidding?.bids.orEmpty()
    val humanSeat = Seat.SOUTH
    val partnerSeat = humanSeat.partner()
    val hand = bidding?.hands?.get(humanSeat).orEmpty()
    // Bids run from 0 through contractBidMax inclusive, giving 14 choices with the default 13.
    val allBids = remember { (0..contractBidMax).toList() }
    val allowedBids = remember(bidding, settings, handsPerMatch) {
        if (bidding != null) {
            BidValidator.allowedBids(
                players = Seat.values().toList(),
                dealer = dealerSeat,
                bidsSoFar = bidding.bids,
                hands = bidding.hands,
                settings = settings,
                isLastMatch = (bidding.handNumber + 1) >= handsPerMatch,
            )
        } else {
            // Outside bidding every bid counts as allowed, so the selection is never clamped.
            allBids.toSet()
        }
    }
    // The pick resets to 3 whenever the turn passes or the modal shows again.
    val selectedBid = remember(currentSeat, visible) { mutableStateOf(3) }
    LaunchedEffect(currentSeat, visible, allowedBids) {
        // If 3 isn't allowed, the lowest allowed bid is chosen. With no allowed bids it falls back
        // to 0, the first entry of allBids.
        if (visible && selectedBid.value !in allowedBids) {
            selectedBid.value = allowedBids.firstOrNull() ?: allBids.first()
        }
    }
    val actionPending = bidding?.actionPending == true

    val sheetShape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)
    val tableBidSoFar = remember(bids) {
        // Negative (blind-encoded) bids and seats that haven't bid add nothing, so the table total
        // counts only non-negative contracts.
        Seat.values().sumOf { bids[it]?.takeIf { v -> v >= 0 } ?: 0 }
    }
    val partnerBidContext = remember(engineState, bids, humanSeat, partnerSeat, handsPerMatch) {
        deriveBiddingContext(engineState, bids, humanSeat, partnerSeat)
    }
    val contextLine = remember(partnerBidContext, allowedBids) {
        contextLineForState(partnerBidContext, allowedBids)
    }

    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // Full-screen scrim that swallows taps so the table underneath can't be touched.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(DordaVexColors.Scrim)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { },
            contentAlignment = Alignment.BottomCenter,
        ) {
            // The sheet slides up from below its own height.
            AnimatedVisibility(
                visible = visible,
                enter = slideInVertically(tween(360)) { it },
                exit = slideOutVertically(tween(260)) { it },
            ) {
                // The inner AnimatedVisibility scope is passed on to the sheet.
                BiddingModalSheet(
                    sheetShape = sheetShape,
                    tableBidSoFar = tableBidSoFar,
                    contextLine = contextLine,
                    partnerBidContext = partnerBidContext,
                    teamScores = teamScores,
                    teamBags = teamBags,
                    settings = settings,
                    seatsInBidOrder = seatsInBidOrder,
                    currentSeat = currentSeat,
                    bids = bids,
                    humanSeat = humanSeat,
                    partnerSeat = partnerSeat,
                    dealerSeat = dealerSeat,
                    hand = hand,
                    selectedBid = selectedBid,
                    allBids = allBids,
                    allowedBids = allowedBids,
                    actionPending = actionPending,
                    onBid = onBid,
                    scope = this,
                )
            }
        }
    }
}

/**
 * Nil is checked before BLIND, so a context mentioning both reads "Pick a floor". The set passed
 * here is the allowed bids.
 */
private fun contextLineForState(partnerBidContext: String, allBids: Set<Int>): String = when {
    partnerBidContext.contains("Nil", ignoreCase = true) -> "Pick a floor"
    partnerBidContext.contains("BLIND", ignoreCase = true) -> "Blind mode"
    // This applies only when 0 is the single allowed bid.
    allBids == setOf(0) -> "Dealer passed"
    else -> "Opening phase"
}

private enum class BiddingSuitStyle { Spade, Heart, Club, Diamond, Trump, Nil, BlindNil }

private data class BiddingChoiceBrush(val start: Color, val end: Color, val glow: Color)

private fun contractLabel(bid: Int): String = when {
    bid == 0 -> "0"
    /**
     * Negative bids encode blind bids offset by one, so -1 shows "BLIND −0" and -4 shows "BLIND
     * −3".
     */
    bid < 0 -> "BLIND −${kotlin.math.abs(bid) - 1}"
    else -> "$bid"
}

private fun choiceLabel(bid: Int): String = when {
    // Negative bids show as 0 on the choice buttons.
    bid <= 0 -> "0"
    else -> "$bid"
}
