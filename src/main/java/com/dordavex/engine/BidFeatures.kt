package com.dordavex.engine

/**
 * Computed features from a bot's hand, used to estimate trick-taking potential.
 */
data class BidFeatures(
    val spadeCount: Int,
    val highSpades: Int,
    val lowSpades: Int,
    val aceCount: Int,
    val kingCount: Int,
    val queenCount: Int,
    val voidCount: Int,        // suits with zero cards
    val singletonCount: Int,   // suits with exactly 1 card
    val doubletonCount: Int,   // suits with exactly 2 cards
    val longSuitPenalty: Double,
    val sureWinners: Double,
    val likelyWinners: Double,
    val cutPotential: Double,
    val nilRisk: Double,
    val bagRisk: Double
)
