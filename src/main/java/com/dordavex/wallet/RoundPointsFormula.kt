package com.dordavex.wallet

import com.dordavex.engine.BotDifficulty
import com.dordavex.engine.Team

object RoundPointsFormula {

    const val OnlinePoints = 15

    /**
     * Per-round award by bot difficulty; HARD equals OnlinePoints at 15.
     */
    fun calculate(difficulty: BotDifficulty): Int = when (difficulty) {
        BotDifficulty.EASY -> 8
        BotDifficulty.MEDIUM -> 10
        BotDifficulty.HARD -> 15
    }

    /** Which team won the hand on net points; null on a tie. Missing teams count as 0. */
    fun winningTeam(netHandPoints: Map<Team, Int>): Team? {
        val ns = netHandPoints[Team.NORTH_SOUTH] ?: 0
        val ew = netHandPoints[Team.EAST_WEST] ?: 0
        // Equal net points, including both teams missing, give null rather than a winner.
        return when {
            ns == ew -> null
            ns > ew -> Team.NORTH_SOUTH
            else -> Team.EAST_WEST
        }
    }
}
