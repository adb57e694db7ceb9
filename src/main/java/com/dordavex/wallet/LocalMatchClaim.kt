package com.dordavex.wallet

/**
 * Local-match end-of-match points claim.
 */
data class LocalMatchClaim(
    val matchId: String,
    val winnerTeam: String,
    val northSouthScore: Int,
    val eastWestScore: Int,
    val northSouthBags: Int,
    val eastWestBags: Int,
    val targetScore: Int,
    val bostonAchieved: Boolean,
    val botDifficulty: String
)
