package com.dordavex.engine

/**
 * Card ranks from TWO (pip 2) to ACE (pip 14, the highest). Entry order is the deck order.
 */
enum class Rank(val label: String, val pip: Int) {
    TWO("2", 2),
    THREE("3", 3),
    FOUR("4", 4),
    FIVE("5", 5),
    SIX("6", 6),
    SEVEN("7", 7),
    EIGHT("8", 8),
    NINE("9", 9),
    TEN("10", 10),
    JACK("J", 11),
    QUEEN("Q", 12),
    KING("K", 13),
    ACE("A", 14),
}
