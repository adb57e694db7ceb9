/*
 * Carries the points granted for one credited round.
 */
package com.dordavex.wallet

data class RoundCreditResult(val pointsAwarded: Int)
