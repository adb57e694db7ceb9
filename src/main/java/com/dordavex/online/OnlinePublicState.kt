/*
 * Immutable snapshot of the game's public view: whose turn it is, bids, tricks, per-team scores
 * and bags, and cards left per seat.
 */
package com.dordavex.online

import com.dordavex.engine.HandScore
import com.dordavex.engine.Team

/**
 * Only lastHandScore and winnerTeam have defaults, both null; every other field must be supplied
 * on construction, and team totals are keyed by String rather than Team.
 */
data class OnlinePublicState(
    val phase: String,
    val currentSeat: OnlineSeat?,
    val dealerSeat: OnlineSeat?,
    val bidOrder: List<OnlineSeat>,
    val bids: Map<OnlineSeat, Int>,
    val currentTrick: List<OnlinePlayedCard>,
    val completedTricks: List<List<OnlinePlayedCard>>,
    val tricksTaken: Map<OnlineSeat, Int>,
    val teamScores: Map<String, Int>,
    val teamBags: Map<String, Int>,
    val lastHandScore: HandScore? = null,
    val winnerTeam: Team? = null,
    val handNumber: Int,
    val cardsRemainingBySeat: Map<OnlineSeat, Int>,
    val stateVersion: Int,
)
