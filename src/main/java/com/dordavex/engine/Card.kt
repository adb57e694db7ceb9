/*
 * A card as suit and rank, with an id of rank label then suit symbol.
 */
package com.dordavex.engine

data class Card(val suit: Suit, val rank: Rank) {
    val id: String = "${rank.label}${suit.symbol}"
}
