/*
 * No-argument function object whose every call triggers the room view model's
 * fillEmptySeatsWithBots.
 */
package com.dordavex

import com.dordavex.viewmodel.OnlineRoomViewModel

private class FillEmptySeatsWithBotsCallback(private val viewModel: OnlineRoomViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.fillEmptySeatsWithBots()
    }
}
