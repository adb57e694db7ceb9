package com.dordavex.engine

import java.util.Comparator

// Orders cards that can beat the current winner ahead of those that cannot.
class CardWinnerComparator(
    private val leadSuit: Suit?,
    private val winnerCard: Card?,
) : Comparator<Card> {
    override fun compare(a: Card, b: Card): Int {
        // Cards that beat the winner score 0 and others 1, so beaters sort first. With no lead
        // suit or winner, all cards compare equal.
        val aBeats = if (leadSuit != null && winnerCard != null && BotPlayEvaluator.canBeat(a, winnerCard, leadSuit)) 0 else 1
        val bBeats = if (leadSuit != null && winnerCard != null && BotPlayEvaluator.canBeat(b, winnerCard, leadSuit)) 0 else 1
        return compareValues(aBeats, bBeats)
    }
}
