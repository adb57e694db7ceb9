/*
 * Bundles game state and bot tuning into one value of read-only properties, with data-class
 * equality and copy for variants.
 */
package com.dordavex.engine

/**
 * Every game-state property must be supplied; only the last seven have defaults: tracing off,
 * Balanced risk, and partner settings at BALANCED, NORMAL, MATCH_DIFFICULTY, MATCH_DIFFICULTY and
 * OFF.
 */
data class BotPlayContext(
    val seat: Seat,
    val hand: List<Card>,
    val playableCards: List<Card>,
    val currentTrick: List<PlayedCard>,
    val completedTricks: List<List<PlayedCard>>,
    val bids: Map<Seat, Int>,
    val tricksTaken: Map<Seat, Int>,
    val scores: Map<Team, Int>,
    val bags: Map<Team, Int>,
    val nilBids: Set<Seat>,
    val partnerSeat: Seat,
    val settings: GameSettings,
    val debugTraceEnabled: Boolean = false,
    val riskProfile: BotRiskProfile = BotRiskProfile.Balanced,
    // Partner intent signals.
    val suitLeadStyle: PartnerSuitLeadStyle = PartnerSuitLeadStyle.BALANCED,
    val signalingIntensity: PartnerSignalingIntensity = PartnerSignalingIntensity.NORMAL,
    val bagCaution: PartnerBagCaution = PartnerBagCaution.MATCH_DIFFICULTY,
    val trumpCutWillingness: PartnerTrumpCutWillingness = PartnerTrumpCutWillingness.MATCH_DIFFICULTY,
    val sandbagTactics: PartnerSandbagTactics = PartnerSandbagTactics.OFF,
)
