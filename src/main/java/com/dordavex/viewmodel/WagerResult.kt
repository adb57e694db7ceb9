package com.dordavex.viewmodel

/** Result of a wager payout. */
sealed class WagerResult {
    /** Player won the wager: the stake is refunded and [profit] is awarded on top. */
    data class Won(val stakeRefunded: Int, val profit: Int) : WagerResult()

    /** Player lost the wager. [stakeForfeited] is the amount lost. */
    data class Lost(val stakeForfeited: Int) : WagerResult()
}
