/*
 * Bundles one reading of partner signals: the partner's led suit and card, how strong that lead
 * is, encouraged and discouraged suits, an optional working suit, and text reasons.
 */
package com.dordavex.engine

data class PartnershipSignalRead(
    val partnerLedSuit: Suit?,
    val partnerLedCard: Card?,
    val partnerLeadStrength: SignalStrength,
    val encouragedSuits: Set<Suit>,
    val discouragedSuits: Set<Suit>,
    val possibleWorkingSuit: Suit?,
    val reasons: List<String>,
)
