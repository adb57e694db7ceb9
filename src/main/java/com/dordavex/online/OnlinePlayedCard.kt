/*
 * Pairs a card with the OnlineSeat that played it.
 */
package com.dordavex.online

import com.dordavex.engine.Card

data class OnlinePlayedCard(
    val seat: OnlineSeat,
    val card: Card,
)
