/*
 * Holds one suit's cards for display, with an Int named legalCount.
 */
package com.dordavex.viewmodel

import com.dordavex.engine.Card
import com.dordavex.engine.Suit

data class SuitGroupUi(
    val suit: Suit,
    val cards: List<Card>,
    val legalCount: Int
)
