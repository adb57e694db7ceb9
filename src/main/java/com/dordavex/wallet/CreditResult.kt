/*
 * Holds points awarded plus wager refund and profit, both defaulting to zero.
 */
package com.dordavex.wallet

data class CreditResult(
    val pointsAwarded: Int,
    val wagerRefunded: Int = 0,
    val wagerProfitAwarded: Int = 0
)
