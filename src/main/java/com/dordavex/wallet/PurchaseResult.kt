package com.dordavex.wallet

/** Outcome of a marketplace purchase attempt. */
data class PurchaseResult(
    val purchased: Boolean,
    val alreadyOwned: Boolean,
    val pointsRemaining: Int
)
