package com.dordavex.wallet

/**
 * Local-match per-round claim.
 */
data class LocalRoundClaim(
    val matchId: String,
    val roundNumber: Int,
    val northSouthRoundPoints: Int,
    val eastWestRoundPoints: Int,
    val botDifficulty: String
)
