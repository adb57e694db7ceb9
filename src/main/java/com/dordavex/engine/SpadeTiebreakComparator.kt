/*
 * Wraps another card comparator and, only when it reports a tie, sorts non-spade cards ahead of
 * spades.
 */
package com.dordavex.engine

import java.util.Comparator

// On ties, places non-spades before spades.
class SpadeTiebreakComparator(
    private val previous: Comparator<Card>
) : Comparator<Card> {
    override fun compare(a: Card, b: Card): Int {
        val base = previous.compare(a, b)
        if (base != 0) return base
        // Booleans compare false before true, so a non-spade sorts ahead of a spade, while two
        // spades or two non-spades still tie.
        return compareValues(a.suit == Suit.SPADES, b.suit == Suit.SPADES)
    }
}
