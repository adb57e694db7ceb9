/*
 * No-argument function object that calls startOnlineGame on the room view model.
 */
package com.dordavex

import com.dordavex.viewmodel.OnlineRoomViewModel

private class StartOnlineGameCallback(private val viewModel: OnlineRoomViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.startOnlineGame()
    }
}
