package com.dordavex.ui.effects

import com.dordavex.engine.GamePhase
import com.dordavex.engine.HandScore
import com.dordavex.engine.PlayedCard
import com.dordavex.engine.Seat
import com.dordavex.engine.Suit
import com.dordavex.engine.Team

/*
 * Pure functions that derive game effect triggers and events from game state
 * inputs. No side effects.
 */

/** True if the new card constitutes a "cut" (trump played on non-trump led trick). */
fun isCutPlay(
    newCard: PlayedCard,
    previousTrickCards: List<PlayedCard>
): Boolean {
    // A non-spade can never be a cut, whatever the trick holds.
    if (newCard.card.suit != Suit.SPADES) return false
    // An empty trick means this card is the lead.
    if (previousTrickCards.isEmpty()) return false // Leading with trump is a lead, not a cut
    val leadSuit = previousTrickCards.first().card.suit
    if (leadSuit == Suit.SPADES) return false // Trump on trump — not a cut
    // A cut happens when a spade is played and no spade has been played yet in this trick
    val trickContainsTrump = previousTrickCards.any { it.card.suit == Suit.SPADES }
    return !trickContainsTrump
}

/** True if the new card constitutes an "overcut" (higher trump on top of existing trump). */
fun isOvercutPlay(
    newCard: PlayedCard,
    previousTrickCards: List<PlayedCard>
): Boolean {
    if (newCard.card.suit != Suit.SPADES) return false
    // The led card counts too, so a higher spade on a spade lead is an overcut.
    val existingTrumps = previousTrickCards.filter { it.card.suit == Suit.SPADES }
    // With no spade in the trick yet there is nothing to overcut, so the result is false.
    val currentBestSpade = existingTrumps.maxByOrNull { it.card.rank.pip } ?: return false
    // Strictly higher: a spade of equal pip does not count.
    return newCard.card.rank.pip > currentBestSpade.card.rank.pip
}

/** True if a "your turn" notification should fire for human player action. */
fun shouldEmitHumanTurnEffect(
    seat: Seat,
    phase: GamePhase
): Boolean {
    // Only SOUTH's turns in the PLAYING phase fire; bidding turns never do.
    return seat == Seat.SOUTH && phase == GamePhase.PLAYING
}

/** True if bag warning should trigger (bags within 2 of reaching the threshold). */
fun shouldTriggerBagWarning(
    bags: Int,
    threshold: Int
): Boolean {
    // With threshold 10, bags 8 and 9 warn; 10 or more does not, since that is the penalty case.
    return bags >= threshold - 2 && bags < threshold
}

/**
 * Derives a [GameEffectEvent.TrickWon] from a completed trick's played cards.
 * Determines the winner: highest spade if spades were played; otherwise highest card of lead suit.
 * Returns null if trick hasn't completed yet (fewer than 4 cards).
 */
fun deriveTrickWinEffect(
    trick: List<PlayedCard>,
    id: Long
): GameEffectEvent.TrickWon? {
    // Any size other than 4 gives null, including an over-full list.
    if (trick.size != 4) return null
    val leadSuit = trick.first().card.suit
    val spades = trick.filter { it.card.suit == Suit.SPADES }
    val winningCard = if (spades.isNotEmpty()) {
        // Any spade beats every card of the led suit, so off-suit non-spades never win.
        spades.maxBy { it.card.rank.pip }
    } else {
        trick.filter { it.card.suit == leadSuit }.maxBy { it.card.rank.pip }
    }
    return GameEffectEvent.TrickWon(
        id = id,
        winner = winningCard.seat,
        winningCard = winningCard.card
    )
}

/**
 * Derives [GameEffectEvent.NilResult] events for every nil bidder.
 * A nil is successful if the bidding seat took 0 tricks.
 */
fun deriveNilResults(
    bids: Map<Seat, Int?>,
    tricksTaken: Map<Seat, Int>,
    idStart: Long
): Pair<List<GameEffectEvent>, Long> {
    val effects = mutableListOf<GameEffectEvent>()
    var nextId = idStart
    // Events follow Seat.entries order, not play order.
    for (seat in Seat.entries) {
        val bid = bids[seat] ?: continue
        if (bid == 0) {
            // A seat missing from tricksTaken counts as zero tricks, so its nil succeeds.
            val tricks = tricksTaken[seat] ?: 0
            val success = tricks == 0
            val isLocalSide = seat.team() == Team.NORTH_SOUTH
            effects.add(GameEffectEvent.NilResult(nextId++, seat, success, isLocalSide))
        }
    }
    // The second value is the next unused id; for two nil bidders from idStart 5 it is 7.
    return effects to nextId
}

/**
 * Derives [GameEffectEvent.ScoreDelta], [GameEffectEvent.BagWarning],
 * [GameEffectEvent.BagPenalty], and [GameEffectEvent.RoundComplete] from
 * a [HandScore] for the player's team perspective.
 */
fun deriveScoreEffects(
    handScore: HandScore,
    playerTeam: Team,
    idStart: Long
): Pair<List<GameEffectEvent>, Long> {
    val effects = mutableListOf<GameEffectEvent>()
    var id = idStart
    // The label is "E/W" for any team that is not NORTH_SOUTH.
    val teamLabel = if (playerTeam == Team.NORTH_SOUTH) "N/S" else "E/W"

    val handPoints = handScore.netHandPoints[playerTeam] ?: 0
    // Zero points still count as positive.
    effects.add(GameEffectEvent.ScoreDelta(id++, teamLabel, handPoints, positive = handPoints >= 0))

    // Bag warning
    val threshold = handScore.bagThreshold
    val updatedBags = handScore.updatedBags[playerTeam] ?: 0
    // A null threshold means no bag warning is ever raised.
    if (threshold != null && shouldTriggerBagWarning(updatedBags, threshold)) {
        effects.add(GameEffectEvent.BagWarning(id++, teamLabel, updatedBags, threshold))
    }

    // Bag penalty
    val penaltyPts = handScore.bagPenaltyPoints[playerTeam] ?: 0
    if (penaltyPts > 0) {
        effects.add(GameEffectEvent.BagPenalty(id++, teamLabel, penaltyPts))
    }

    // Round complete
    val madeContract = handScore.madeContracts[playerTeam] == true
    // Events always begin with ScoreDelta and end with RoundComplete; the two bag events fall
    // between them, in that order, when present.
    effects.add(GameEffectEvent.RoundComplete(id++, madeContract, handPoints))

    return effects to id
}

// ---------------------------------------------------------------------------
// Effect derivation helpers
// ---------------------------------------------------------------------------

/**
 * Returns the interim winner of an in-progress trick.
 * Used to track winner changes as cards are played.
 */
private fun trickInterimWinner(cards: List<PlayedCard>): Seat? {
    if (cards.isEmpty()) return null
    val leadSuit = cards.first().card.suit
    val spades = cards.filter { it.card.suit == Suit.SPADES }
    return if (spades.isNotEmpty()) {
        spades.maxBy { it.card.rank.pip }.seat
    } else {
        // Spades win whenever any were played; otherwise the highest card of the led suit wins.
        cards.filter { it.card.suit == leadSuit }.maxBy { it.card.rank.pip }.seat
    }
}

/** Bid order: starts from the seat after the dealer. */
private fun bidOrderFromDealer(dealerSeat: Seat): List<Seat> {
    val first = dealerSeat.next()
    // The list holds four seats in turn order, starting left of the dealer.
    return listOf(first, first.next(), first.next().next(), first.next().next().next())
}

/**
 * Derives [GameEffectEvent.LeadSuitEstablished] when the
 * first card of a trick is played.
 */
fun deriveLeadSuitEvent(
    newCard: PlayedCard,
    previousTrickCards: List<PlayedCard>,
    id: Long
): GameEffectEvent.LeadSuitEstablished? {
    if (previousTrickCards.isNotEmpty()) return null // not the lead card
    return GameEffectEvent.LeadSuitEstablished(
        id = id,
        leader = newCard.seat,
        suit = newCard.card.suit,
        card = newCard.card
    )
}

/**
 * Derives [GameEffectEvent.SloughPlayed] when a card is
 * played that is neither the led suit nor trump.
 */
fun deriveSloughEvent(
    newCard: PlayedCard,
    previousTrickCards: List<PlayedCard>,
    id: Long
): GameEffectEvent.SloughPlayed? {
    if (previousTrickCards.isEmpty()) return null
    val ledSuit = previousTrickCards.first().card.suit
    if (newCard.card.suit == ledSuit) return null
    if (newCard.card.suit == Suit.SPADES) return null
    return GameEffectEvent.SloughPlayed(
        id = id,
        seat = newCard.seat,
        card = newCard.card,
        ledSuit = ledSuit
    )
}

/**
 * Derives [GameEffectEvent.BidRevealedForSeat] events for every placed bid,
 * in bidding order from the dealer, staggered by 200 ms each.
 */
fun deriveBidRevealEvents(
    bids: Map<Seat, Int?>,
    dealerSeat: Seat,
    humanSeat: Seat,
    idStart: Long
): Pair<List<GameEffectEvent.BidRevealedForSeat>, Long> {
    val order = bidOrderFromDealer(dealerSeat)
    val events = mutableListOf<GameEffectEvent.BidRevealedForSeat>()
    var nextId = idStart
    for ((index, seat) in order.withIndex()) {
        val bid = bids[seat] ?: continue
        val isHuman = seat == humanSeat
        val isTeammate = !isHuman && seat.team() == humanSeat.team()
        events.add(
            GameEffectEvent.BidRevealedForSeat(
                id = nextId++,
                seat = seat,
                bid = bid,
                isPartner = isTeammate,
                isHuman = isHuman,
                revealDelayMs = 200L * index
            )
        )
    }
    return events to nextId
}

/**
 * Derives [GameEffectEvent.ContractProgressChanged] when
 * a team's tricks approach or reach their bid.
 */
fun deriveContractProgressEvent(
    teamLabel: String,
    currentTricks: Int,
    prevTricks: Int,
    bid: Int,
    id: Long
): GameEffectEvent.ContractProgressChanged? {
    // A nil or negative bid has no trick target.
    if (bid <= 0) return null // no contract for nil
    val justMade = prevTricks < bid && currentTricks >= bid
    // For bid 4: going from 2 to 3 tricks is oneAway, and going from 3 to 4 is justMade. Both can
    // never be true together.
    val oneAway = currentTricks == bid - 1 && prevTricks < bid - 1
    if (!justMade && !oneAway) return null
    return GameEffectEvent.ContractProgressChanged(
        id = id,
        teamLabel = teamLabel,
        tricks = currentTricks,
        bid = bid,
        contractMade = justMade,
        oneAway = oneAway
    )
}

/**
 * Derives [GameEffectEvent.NilBroken] when a nil bidder
 * wins a trick.
 */
fun deriveNilBrokenEvent(
    trickWinner: Seat,
    bids: Map<Seat, Int?>,
    tricksTaken: Map<Seat, Int>,
    alreadyBrokenSeats: Set<Seat>,
    trickNumber: Int,
    id: Long
): GameEffectEvent.NilBroken? {
    val bid = bids[trickWinner] ?: return null
    if (bid != 0) return null // not a nil bidder
    if (trickWinner in alreadyBrokenSeats) return null // already tracked
    val winnerTricks = tricksTaken[trickWinner] ?: 0
    // tricksTaken must already include the trick just won. A zero count means the win is not yet
    // recorded.
    if (winnerTricks == 0) return null // no tricks recorded for the winner yet
    return GameEffectEvent.NilBroken(
        id = id,
        seat = trickWinner,
        trickNumber = trickNumber
    )
}

/**
 * Derives [GameEffectEvent.NilStillAlive] after tricks 10 and 12
 * for nil bidders with zero tricks.
 */
fun deriveNilStillAliveEvents(
    bids: Map<Seat, Int?>,
    tricksTaken: Map<Seat, Int>,
    tricksPlayed: Int,
    idStart: Long
): Pair<List<GameEffectEvent.NilStillAlive>, Long> {
    val remaining = 13 - tricksPlayed
    // Remaining 3 and 1 mean 10 and 12 tricks played; all other counts yield nothing and leave the
    // id unchanged.
    if (remaining != 3 && remaining != 1) return emptyList<GameEffectEvent.NilStillAlive>() to idStart
    val events = mutableListOf<GameEffectEvent.NilStillAlive>()
    var nextId = idStart
    for (seat in Seat.entries) {
        val bid = bids[seat] ?: continue
        if (bid != 0) continue
        if ((tricksTaken[seat] ?: 0) != 0) continue
        events.add(
            GameEffectEvent.NilStillAlive(
                id = nextId++,
                seat = seat,
                tricksRemaining = remaining
            )
        )
    }
    return events to nextId
}

/**
 * Derives [GameEffectEvent.BostonAchieved] when a team takes
 * all 13 tricks.
 */
fun deriveBostonEvent(
    handScore: HandScore,
    playerTeam: Team,
    id: Long
): GameEffectEvent.BostonAchieved? {
    // When both teams qualify, only the first entry in map order is reported.
    val bostonEntry = handScore.teamTricks.entries.firstOrNull { it.value >= 13 } ?: return null
    val team = bostonEntry.key
    val teamLabel = if (team == Team.NORTH_SOUTH) "N/S" else "E/W"
    return GameEffectEvent.BostonAchieved(
        id = id,
        teamLabel = teamLabel,
        isPlayerTeam = team == playerTeam
    )
}

/**
 * Derives [GameEffectEvent.DealerPassed] when the dealer
 * rotates to a new seat.
 */
fun deriveDealerPassedEvent(
    currentDealer: Seat,
    previousDealer: Seat?,
    id: Long
): GameEffectEvent.DealerPassed? {
    // The first deal, with no previous dealer, and a dealer who did not change raise nothing.
    if (previousDealer == null || currentDealer == previousDealer) return null
    return GameEffectEvent.DealerPassed(
        id = id,
        fromSeat = previousDealer,
        toSeat = currentDealer
    )
}

/**
 * Derives [GameEffectEvent.CurrentWinnerChanged] when the new card takes
 * over the trick, classifying it as an overcut, a cut or a higher led-suit card.
 */
fun deriveCurrentWinnerChangedEvent(
    newCard: PlayedCard,
    previousTrickCards: List<PlayedCard>,
    id: Long
): GameEffectEvent.CurrentWinnerChanged? {
    val prevWinner = trickInterimWinner(previousTrickCards)
    val newTrick = previousTrickCards + newCard
    val newWinner = trickInterimWinner(newTrick) ?: return null
    if (prevWinner != null && newWinner == prevWinner) return null // winner unchanged
    // The lead card does not count as a winner change
    if (previousTrickCards.isEmpty()) return null
    // Overcut needs a spade already in the trick and cut needs none, so the two never overlap. Any
    // other takeover is a higher card of the led suit.
    val reason = when {
        isOvercutPlay(newCard, previousTrickCards) -> WinnerChangeReason.Overcut
        isCutPlay(newCard, previousTrickCards) -> WinnerChangeReason.Cut
        else -> WinnerChangeReason.HigherLedSuit
    }
    return GameEffectEvent.CurrentWinnerChanged(
        id = id,
        previousWinner = prevWinner,
        newWinner = newWinner,
        winningCard = newCard.card,
        reason = reason
    )
}
