/*
 * Wraps another card comparator and, only when it reports a tie, breaks the tie by rank pip so
 * lower pips sort first.
 */
package com.dordavex.engine

import java.util.Comparator

// On ties, places lower ranks first.
class RankTiebreakComparator(
    private val previous: Comparator<Card>
) : Comparator<Card> {
    override fun compare(a: Card, b: Card): Int {
        val base = previous.compare(a, b)
        if (base != 0) return base
        // Cards with equal pips still compare as 0 here.
        return compareValues(a.rank.pip, b.rank.pip)
    }
}
