/*
 * Immutable value pairing a bid total with selfNil and partnerNil flags.
 */
package com.dordavex.ui.gamekit

data class TeamBidSummary(
    val total: Int,
    val selfNil: Boolean,
    val partnerNil: Boolean,
)
