/*
 * No-argument function object that calls startNextHand on the room view model.
 */
package com.dordavex

import com.dordavex.viewmodel.OnlineRoomViewModel

private class StartNextHandCallback(private val viewModel: OnlineRoomViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.startNextHand()
    }
}
