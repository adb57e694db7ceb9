/*
 * Pairs a card with the seat that played it.
 */
package com.dordavex.engine

data class PlayedCard(val seat: Seat, val card: Card)
