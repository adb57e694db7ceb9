/*
 * Computes match-completion points as a difficulty-scaled baseline plus margin, Boston and low-bag
 * bonuses, capped at 150.
 */
package com.dordavex.wallet

import com.dordavex.engine.BotDifficulty
import kotlin.math.roundToInt

/**
 * Pure points formula for local-match completions, capped at 150.
 */
object PointsFormula {

    fun calculate(
        winnerScore: Int,
        loserScore: Int,
        winnerBags: Int,
        bostonAchieved: Boolean,
        difficulty: BotDifficulty
    ): Int {
        val base = when (difficulty) {
            BotDifficulty.EASY -> 0.75
            BotDifficulty.MEDIUM -> 1.0
            BotDifficulty.HARD -> 1.5
        }
        val scoreMargin = winnerScore - loserScore
        // EASY gives 38 (37.5 rounds up), MEDIUM 50, HARD 75.
        val baseline = (50.0 * base).roundToInt()
        // Each full 25-point margin adds 1, clamped to 0..20; a margin of 130 adds 5.
        val marginBonus = (scoreMargin / 25).coerceIn(0, 20)
        val bostonBonus = if (bostonAchieved) 25 else 0
        val efficiencyBonus = if (winnerBags <= 2) 10 else 0
        return (baseline + marginBonus + bostonBonus + efficiencyBonus).coerceAtMost(150)
    }
}
