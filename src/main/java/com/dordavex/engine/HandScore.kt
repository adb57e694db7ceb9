/*
 * Carries the full result of scoring one hand as an immutable record: per-team points, bags, bids,
 * tricks, contract outcomes and penalties, plus scores, bags and set streaks after the hand.
 */
package com.dordavex.engine

/**
 * Only the two momentum maps default to 0.0 for every Team entry; bagThreshold is nullable.
 */
data class HandScore(
    val handPoints: Map<Team, Int>,
    val netHandPoints: Map<Team, Int>,
    val handBags: Map<Team, Int>,
    val startingBags: Map<Team, Int>,
    val bagPenaltyPoints: Map<Team, Int>,
    val bagThreshold: Int?,
    val bagPenaltyAmount: Int,
    val nilDelta: Map<Team, Int>,
    val teamBids: Map<Team, Int>,
    val teamTricks: Map<Team, Int>,
    val madeContracts: Map<Team, Boolean>,
    val setTeams: Map<Team, Boolean>,
    val booksShort: Map<Team, Int>,
    val bostonBonus: Map<Team, Int>,
    val updatedScores: Map<Team, Int>,
    val updatedBags: Map<Team, Int>,
    val updatedSetStreaks: Map<Team, Int>,
    /** Momentum change this hand, per team. */
    val momentumDelta: Map<Team, Double> = Team.entries.associateWith { 0.0 },
    /** Momentum values after this hand. */
    val updatedMomentum: Map<Team, Double> = Team.entries.associateWith { 0.0 },
    val southSkillDelta: Double = 0.0,
)
