/*
 * No-argument function object that calls leaveRoom on the room view model.
 */
package com.dordavex

import com.dordavex.viewmodel.OnlineRoomViewModel

private class LeaveRoomCallback(private val viewModel: OnlineRoomViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.leaveRoom()
    }
}
