/*
 * Snapshot of one team's contract: its bid, tricks taken, made and set flags, and books short.
 */
package com.dordavex.engine

data class TeamContractState(
    val teamBid: Int,
    val teamTricks: Int,
    val madeContract: Boolean,
    val set: Boolean,
    val booksShort: Int
)
