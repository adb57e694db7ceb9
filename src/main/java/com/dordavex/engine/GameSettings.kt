/*
 * Holds one game's rule options as an immutable value, and construction throws
 * IllegalArgumentException on an invalid board minimum or Boston bonus.
 */
package com.dordavex.engine

data class GameSettings(
    val targetScore: Int = 500,
    val nilEnabled: Boolean = true,
    val bagPenaltyEnabled: Boolean = true,
    val spadesCanLeadAnytime: Boolean = true,
    val boardMinTeamBid: Int? = null,
    val nilBonusMode: NilBonusMode = NilBonusMode.PLUS_MINUS_100,
    val bostonBonusPoints: Int = 100,
    val setStreakAutoLoseThreshold: SetStreakAutoLoseThreshold = SetStreakAutoLoseThreshold.OFF,
    val momentumEnabled: Boolean = false,
) {
    init {
        // Null turns the board minimum off; otherwise it must be 1..13, so 0 or 14 throws.
        require(boardMinTeamBid == null || boardMinTeamBid in 1..13) {
            "Board minimum must be between 1 and 13 when enabled."
        }
        // Zero is accepted; only negative values throw.
        require(bostonBonusPoints >= 0) {
            "Boston bonus points must be non-negative."
        }
    }
}
