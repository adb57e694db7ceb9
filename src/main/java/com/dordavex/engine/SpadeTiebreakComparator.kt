package com.dordavex.engine

import java.util.Comparator

// On ties, places non-spades before spades.
class SpadeTiebreakComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val base = previous.compare(a, b)
        if (base != 0) return base
        // Booleans order false before true, so non-spades come first.
        return compareValues((a as Card).suit == Suit.SPADES, (b as Card).suit == Suit.SPADES)
    }
}
