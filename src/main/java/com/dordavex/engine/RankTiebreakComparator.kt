package com.dordavex.engine

import java.util.Comparator

// On ties, places lower ranks first.
class RankTiebreakComparator<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val base = previous.compare(a, b)
        if (base != 0) return base
        // Only reached on ties; a smaller pip value sorts first.
        return compareValues((a as Card).rank.pip, (b as Card).rank.pip)
    }
}
