/*
 * Compares cards by rank pip highest first, passing b before a to compareValues.
 */
package com.dordavex.engine

import kotlin.comparisons.compareValues

class CardPipDescendingComparator : Comparator<Card> {
    override fun compare(a: Card, b: Card): Int {
        return compareValues(b.rank.pip, a.rank.pip)
    }
}
