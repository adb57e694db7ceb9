/*
 * Translates the online room's public state, whose phases are strings and whose maps are keyed by
 * OnlineSeat or team-name strings, into engine types with defaults for missing entries. It also
 * decides when the local player may bid or play, and converts cards to and from the string map
 * payload. Seat mapping runs through toSeat/toOnlineSeat, and the table map helpers look up each
 * engine Seat via its OnlineSeat key. likelyLegalOnlineCards feeds groupedOnlineHand, which counts
 * legal cards per suit.
 */
package com.dordavex.online

import com.dordavex.engine.Card
import com.dordavex.engine.GamePhase
import com.dordavex.engine.GameSettings
import com.dordavex.engine.PlayedCard
import com.dordavex.engine.Rank
import com.dordavex.engine.Seat
import com.dordavex.engine.SpadesEngine
import com.dordavex.engine.Suit
import com.dordavex.engine.Team
import com.dordavex.engine.TeamContractState
import com.dordavex.engine.suitDisplayOrder
import com.dordavex.viewmodel.SuitGroupUi

fun OnlineSeat.toSeat(): Seat = when (this) {
    OnlineSeat.North -> Seat.NORTH
    OnlineSeat.East -> Seat.EAST
    OnlineSeat.South -> Seat.SOUTH
    OnlineSeat.West -> Seat.WEST
}

fun Seat.toOnlineSeat(): OnlineSeat = when (this) {
    Seat.NORTH -> OnlineSeat.North
    Seat.EAST -> OnlineSeat.East
    Seat.SOUTH -> OnlineSeat.South
    Seat.WEST -> OnlineSeat.West
}

fun OnlinePlayedCard.toPlayedCard(): PlayedCard = PlayedCard(
    seat = seat.toSeat(),
    card = card,
)

/**
 * Any phase string not listed, including an unknown one, falls through to BID_REVEAL.
 */
fun OnlinePublicState.toGamePhase(): GamePhase = when (phase) {
    "bidding" -> GamePhase.BIDDING
    "playing" -> GamePhase.PLAYING
    "trick_resolving" -> GamePhase.TRICK_RESOLVING
    "hand_results" -> GamePhase.HAND_RESULTS
    "game_over" -> GamePhase.GAME_OVER
    "dealing" -> GamePhase.DEALING
    else -> GamePhase.BID_REVEAL
}

/**
 * A seat with no entry in bids maps to null, so every Seat is a key even before anyone bids.
 */
fun OnlinePublicState.tableBids(): Map<Seat, Int?> = Seat.entries.associateWith { seat -> bids[seat.toOnlineSeat()] }

/**
 * Seats missing from tricksTaken count as 0 tricks.
 */
fun OnlinePublicState.tableTricksTaken(): Map<Seat, Int> = Seat.entries.associateWith { seat ->
    tricksTaken[seat.toOnlineSeat()] ?: 0
}

/**
 * Scores are read under the string keys "northSouth" and "eastWest", and a missing key gives 0.
 */
fun OnlinePublicState.tableScores(): Map<Team, Int> = mapOf(
    Team.NORTH_SOUTH to (teamScores["northSouth"] ?: 0),
    Team.EAST_WEST to (teamScores["eastWest"] ?: 0),
)

/**
 * Sums each team's bids (null as 0) and tricks, then passes three derived values: whether tricks
 * reach the bid, whether a nonzero bid fell short, and the shortfall floored at zero. Example:
 * bids 3 and 4 with 5 tricks give 7, 5, false, true, 2. With bid 0 and 0 tricks, the values are
 * true, false, 0.
 */
fun OnlinePublicState.tableContracts(): Map<Team, TeamContractState> {
    val bidsBySeat = tableBids()
    val tricksBySeat = tableTricksTaken()
    return Team.entries.associateWith { team ->
        val seats = Seat.entries.filter { it.team() == team }
        val bid = seats.sumOf { bidsBySeat[it] ?: 0 }
        val tricks = seats.sumOf { tricksBySeat[it] ?: 0 }
        TeamContractState(
            bid,
            tricks,
            tricks >= bid,
            bid > 0 && tricks < bid,
            maxOf(0, bid - tricks),
        )
    }
}

fun OnlinePublicState.tableBags(): Map<Team, Int> = mapOf(
    Team.NORTH_SOUTH to (teamBags["northSouth"] ?: 0),
    Team.EAST_WEST to (teamBags["eastWest"] ?: 0),
)

/**
 * A seat absent from cardsRemainingBySeat is treated as holding a full 13 cards.
 */
fun OnlinePublicState.tableCardsRemaining(): Map<Seat, Int> = Seat.entries.associateWith { seat ->
    cardsRemainingBySeat[seat.toOnlineSeat()] ?: 13
}

/**
 * Returns the first player whose uid matches, or null when the user has no seat.
 */
fun resolveMySeat(players: List<OnlinePlayer>, currentUid: String): OnlineSeat? = players.firstOrNull { it.uid == currentUid }?.seat

fun shouldShowBiddingModal(publicState: OnlinePublicState?, mySeat: OnlineSeat?): Boolean {
    if (publicState == null || mySeat == null) return false
    return publicState.phase == "bidding" && publicState.currentSeat == mySeat && publicState.bids[mySeat] == null
}

fun isOnlinePlayActionEnabled(publicState: OnlinePublicState?, mySeat: OnlineSeat?): Boolean {
    return publicState?.phase == "playing" && publicState.currentSeat == mySeat
}

/**
 * Rebuilds the current and completed tricks as engine PlayedCards from public state. It asks
 * SpadesEngine whether spades are broken, then which cards in the hand are legal. It returns an
 * empty list when state is null or the phase is not "playing".
 */
fun likelyLegalOnlineCards(
    publicState: OnlinePublicState?,
    hand: List<Card>,
    settings: GameSettings,
): List<Card> {
    val state = publicState ?: return emptyList()
    if (state.phase != "playing") return emptyList()
    val trick = state.currentTrick.map { it.toPlayedCard() }
    val completedTricks = state.completedTricks.map { trick -> trick.map { it.toPlayedCard() } }
    return SpadesEngine.legalCards(hand, trick, settings, SpadesEngine.spadesBroken(completedTricks, trick))
}

/**
 * Emits one group per suit in suitDisplayOrder, empty suits included, with legalCount counting
 * each card of that suit found in legalCards.
 */
fun groupedOnlineHand(hand: List<Card>, legalCards: List<Card>): List<SuitGroupUi> {
    return suitDisplayOrder.map { suit ->
        val cards = hand.filter { it.suit == suit }
        SuitGroupUi(
            suit = suit,
            cards = cards,
            legalCount = cards.count { it in legalCards },
        )
    }
}

/**
 * Partners sit opposite each other.
 */
fun partnerSeatFor(seat: OnlineSeat): OnlineSeat = when (seat) {
    OnlineSeat.North -> OnlineSeat.South
    OnlineSeat.East -> OnlineSeat.West
    OnlineSeat.South -> OnlineSeat.North
    OnlineSeat.West -> OnlineSeat.East
}

/**
 * Produces lowercase names that onlineCardPayloadToCard parses back to the same Card.
 */
fun Card.toFunctionPayload(): Map<String, String> = mapOf(
    "suit" to suit.toFunctionValue(),
    "rank" to rank.toFunctionValue(),
)

/**
 * Returns null if either key is missing, is not a String, or holds an unrecognised name.
 */
fun onlineCardPayloadToCard(raw: Map<*, *>): Card? {
    val suit = when (raw["suit"] as? String) {
        "spades" -> Suit.SPADES
        "hearts" -> Suit.HEARTS
        "diamonds" -> Suit.DIAMONDS
        "clubs" -> Suit.CLUBS
        else -> return null
    }
    val rank = when (raw["rank"] as? String) {
        "two" -> Rank.TWO
        "three" -> Rank.THREE
        "four" -> Rank.FOUR
        "five" -> Rank.FIVE
        "six" -> Rank.SIX
        "seven" -> Rank.SEVEN
        "eight" -> Rank.EIGHT
        "nine" -> Rank.NINE
        "ten" -> Rank.TEN
        "jack" -> Rank.JACK
        "queen" -> Rank.QUEEN
        "king" -> Rank.KING
        "ace" -> Rank.ACE
        else -> return null
    }
    return Card(suit, rank)
}

/**
 * These strings must stay in step with the parser's cases in onlineCardPayloadToCard.
 */
private fun Suit.toFunctionValue(): String = when (this) {
    Suit.SPADES -> "spades"
    Suit.HEARTS -> "hearts"
    Suit.DIAMONDS -> "diamonds"
    Suit.CLUBS -> "clubs"
}

private fun Rank.toFunctionValue(): String = when (this) {
    Rank.TWO -> "two"
    Rank.THREE -> "three"
    Rank.FOUR -> "four"
    Rank.FIVE -> "five"
    Rank.SIX -> "six"
    Rank.SEVEN -> "seven"
    Rank.EIGHT -> "eight"
    Rank.NINE -> "nine"
    Rank.TEN -> "ten"
    Rank.JACK -> "jack"
    Rank.QUEEN -> "queen"
    Rank.KING -> "king"
    Rank.ACE -> "ace"
}
