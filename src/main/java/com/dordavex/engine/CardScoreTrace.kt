/*
 * Records how one card's score was built: base, each adjustment, final score, intent and reasons.
 */
package com.dordavex.engine

data class CardScoreTrace(
    val card: Card,
    val baseScore: Double,
    val adjustments: List<ScoreAdjustment>,
    val finalScore: Double,
    val inferredIntent: BotPlayIntent,
    val reasons: List<String>,
)
