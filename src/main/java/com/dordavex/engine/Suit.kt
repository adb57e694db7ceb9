package com.dordavex.engine

/**
 * The four suits. Entry order is the deck order that SpadesEngine.createDeck shuffles.
 */
enum class Suit(val symbol: String, val isRed: Boolean) {
    SPADES("♠", false),
    HEARTS("♥", true),
    DIAMONDS("♦", true),
    CLUBS("♣", false),
}
