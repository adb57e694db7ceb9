/*
 * Sorts a hand for display: suits follow suitDisplayOrder, higher pip first within a suit.
 */
package com.dordavex.engine

val suitDisplayOrder = listOf(Suit.SPADES, Suit.HEARTS, Suit.DIAMONDS, Suit.CLUBS)

fun sortHand(cards: List<Card>): List<Card> {
    return cards.sortedWith(
        compareBy<Card> { suitDisplayOrder.indexOf(it.suit) }
            .thenByDescending { it.rank.pip },
    )
}
