package com.dordavex.engine

/**
 * Complete analysis output of a bid evaluation.
 *
 * @param recommendedBid The bid to place
 * @param expectedTricks Raw expected trick count before adjustments
 * @param floorTricks Minimum trick estimate
 * @param ceilingTricks Maximum trick estimate
 * @param nilCandidate Whether the hand is a viable nil candidate
 * @param riskProfile Risk profile used for this evaluation
 * @param features All computed hand features
 * @param reasons Human-readable explanation of the decision
 */
data class BidEvaluation(
    val recommendedBid: Int,
    val expectedTricks: Double,
    val floorTricks: Int,
    val ceilingTricks: Int,
    val nilCandidate: Boolean,
    val riskProfile: BotRiskProfile,
    val features: BidFeatures,
    val reasons: List<String>
)
