/*
 * Lists the actions an online player can send: a bid, a card, starting the game, or the next hand.
 */
package com.dordavex.online

import com.dordavex.engine.Card

sealed interface OnlinePendingAction {
    data class SubmitBid(val bid: Int) : OnlinePendingAction
    data class PlayCard(val card: Card) : OnlinePendingAction
    data object StartGame : OnlinePendingAction
    data object NextHand : OnlinePendingAction
}
