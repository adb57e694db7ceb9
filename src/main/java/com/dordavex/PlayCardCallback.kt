/*
 * Function object passing each received card unchanged to the room view model's playCard.
 */
package com.dordavex

import com.dordavex.engine.Card
import com.dordavex.viewmodel.OnlineRoomViewModel

private class PlayCardCallback(private val viewModel: OnlineRoomViewModel) : (Card) -> Unit {
    override fun invoke(card: Card) {
        viewModel.playCard(card)
    }
}
