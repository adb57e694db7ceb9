/*
 * Builds the text labels the game screen shows for seats, bidding and turns. All of it is computed
 * from engine values: seats, game phase, the bids map (a null entry means that seat has not bid)
 * and the cards in the current trick. Seat names come from seatDisplayName, and the bidding,
 * waiting and turn labels all call it. The functions keep no state, so they can be called in any
 * order.
 */
package com.dordavex.ui.gamekit

import com.dordavex.engine.Card
import com.dordavex.engine.GamePhase
import com.dordavex.engine.PlayedCard
import com.dordavex.engine.Seat

/**
 * Pairs each seat with the one opposite it, so North and South are partners, as are East and West.
 */
fun partnerSeatFor(humanSeat: Seat): Seat = when (humanSeat) {
    Seat.NORTH -> Seat.SOUTH
    Seat.SOUTH -> Seat.NORTH
    Seat.EAST -> Seat.WEST
    Seat.WEST -> Seat.EAST
}

fun seatDisplayName(
    seat: Seat,
    humanSeat: Seat,
    partnerSeat: Seat? = null,
    compact: Boolean = false
): String {
    // The human check runs before the partner check, so "You" wins even if partnerSeat equals
    // humanSeat.
    if (seat == humanSeat) return if (compact) "YOU" else "You"
    if (partnerSeat != null && seat == partnerSeat) return if (compact) "PTNR" else "Partner"
    return when (seat) {
        Seat.NORTH -> if (compact) "N" else "North"
        Seat.SOUTH -> if (compact) "S" else "South"
        Seat.EAST -> if (compact) "E" else "East"
        Seat.WEST -> if (compact) "W" else "West"
    }
}

/**
 * The list starts at the seat after the dealer and then takes three more next() steps, one for
 * each seat.
 */
fun biddingOrderFromDealer(dealerSeat: Seat): List<Seat> {
    val first = dealerSeat.next()
    return listOf(first, first.next(), first.next().next(), first.next().next().next())
}

/**
 * A seat missing from the list gives indexOf -1, so it falls through to an empty label.
 */
fun biddingPositionLabel(seatsInOrder: List<Seat>, seat: Seat): String = when (seatsInOrder.indexOf(seat)) {
    0 -> "first"
    1 -> "second"
    2 -> "third"
    3 -> "last"
    else -> ""
}

fun biddingBannerLabel(
    currentSeat: Seat,
    humanSeat: Seat,
    partnerSeat: Seat,
    seatsInBidOrder: List<Seat>,
    bids: Map<Seat, Int?>
): String {
    val currentName = seatDisplayName(currentSeat, humanSeat, partnerSeat = partnerSeat, compact = false)
    if (currentSeat == humanSeat) return "BIDDING · YOUR BID"
    // A null bid means this seat has not bid yet. A bid of 0 shows as NIL, and bids[EAST]=3 gives
    // "BIDDING · East BID 3".
    val lockedBid = bids[currentSeat]
    return if (lockedBid != null) {
        val display = if (lockedBid == 0) "NIL" else lockedBid.toString()
        "BIDDING · $currentName BID $display"
    } else {
        "BIDDING · $currentName BIDDING"
    }
}

fun biddingPanelContext(
    currentSeat: Seat,
    humanSeat: Seat,
    partnerSeat: Seat,
    seatsInBidOrder: List<Seat>,
    bids: Map<Seat, Int?>
): Pair<String, String>? {
    // The panel only exists while it is the human's turn to bid, so every other seat gets null.
    if (currentSeat != humanSeat) return null
    val position = biddingPositionLabel(seatsInBidOrder, humanSeat)
    val line1 = if (position == "first") {
        "You are first to bid"
    } else if (position == "last") {
        "You are last to bid"
    } else {
        // If the human is not in the order list, the label is empty and getOrNull(-2) is null, so
        // the text falls back to "table".
        val previous = seatsInBidOrder.getOrNull(seatsInBidOrder.indexOf(humanSeat) - 1)
            ?.let { seatDisplayName(it, humanSeat, partnerSeat = partnerSeat, compact = false) }
            ?: "table"
        "You are bidding after $previous"
    }
    // Seats that have not bid are skipped and nil counts as 0, so {N=3, E=null, S=2} gives 5.
    val totalSoFar = bids.values.filterNotNull().sum()
    val partnerBid = bids[partnerSeat]
    val line2 = if (partnerBid != null) {
        "Table bid so far: $totalSoFar · Partner bid: $partnerBid"
    } else {
        "Table bid so far: $totalSoFar"
    }
    return line1 to line2
}

fun activeTurnBannerLabel(
    phase: GamePhase,
    currentSeat: Seat,
    humanSeat: Seat,
    partnerSeat: Seat,
    currentTrick: List<PlayedCard>,
    legalCards: List<Card>,
    timeoutSeconds: Int?
): String {
    if (phase == GamePhase.BIDDING) return "BIDDING"
    // Only these four turn phases get a per-player prompt. Every other phase shows its plain phase
    // name.
    if (phase !in setOf(GamePhase.TURN_START, GamePhase.PLAYING, GamePhase.TURN_TIMEOUT, GamePhase.CONFIRM_PLAY)) {
        return defaultPhaseLabel(phase)
    }
    if (currentSeat != humanSeat) {
        return "WAITING · ${seatDisplayName(currentSeat, humanSeat, partnerSeat = partnerSeat, compact = false).uppercase()}"
    }
    val leadSuit = currentTrick.firstOrNull()?.card?.suit
    val prompt = when {
        currentTrick.isEmpty() -> "YOUR TURN · LEAD"
        // The player must follow if any legal card matches the lead suit. Otherwise they may cut
        // or discard.
        leadSuit != null && legalCards.any { it.suit == leadSuit } -> "YOUR TURN · FOLLOW ${leadSuit.symbol}"
        else -> "YOUR TURN · CUT OR DISCARD"
    }
    // The countdown is added only for a positive value, so 7 gives "YOUR TURN · LEAD  7s".
    val countdown = timeoutSeconds?.takeIf { it > 0 }?.let { "  ${it}s" }.orEmpty()
    return "$prompt$countdown"
}

fun waitingOnSeatMessage(currentSeat: Seat, humanSeat: Seat, partnerSeat: Seat): String =
    "Waiting on ${seatDisplayName(currentSeat, humanSeat, partnerSeat, false)}"

fun teamBidSummary(bids: Map<Seat, Int?>, humanSeat: Seat): TeamBidSummary? {
    // The summary stays null until both the human and the partner have bid. With self 0 and
    // partner 4, it holds a total of 4 and a nil flag for the human only.
    val self = bids[humanSeat] ?: return null
    val partner = bids[partnerSeatFor(humanSeat)] ?: return null
    return TeamBidSummary(
        self + partner,
        self == 0,
        partner == 0
    )
}

/**
 * This `when` is exhaustive, so adding a GamePhase value requires a label here.
 */
private fun defaultPhaseLabel(phase: GamePhase): String = when (phase) {
    GamePhase.DEALING -> "DEALING"
    GamePhase.BIDDING -> "BIDDING"
    GamePhase.BID_REVEAL -> "BIDS LOCKED"
    GamePhase.TEAM_BID_ANNOUNCE -> "TEAM BID"
    GamePhase.TURN_START -> "TURN START"
    GamePhase.PLAYING -> "PLAYING"
    GamePhase.TURN_TIMEOUT -> "TURN TIMEOUT"
    GamePhase.TRICK_RESOLVING -> "TRICK RESOLVING"
    GamePhase.HAND_SCORING -> "SCORING"
    GamePhase.HAND_RESULTS -> "ROUND COMPLETE"
    GamePhase.ROUND_TRANSITION -> "NEXT ROUND"
    GamePhase.PAUSED -> "PAUSED"
    GamePhase.CONFIRM_PLAY -> "CONFIRM PLAY"
    GamePhase.RULES_INTERRUPT -> "RULES"
    GamePhase.GAME_OVER -> "GAME OVER"
    GamePhase.MATCH_RESULTS -> "MATCH RESULTS"
}
