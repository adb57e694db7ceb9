/*
 * No-argument function object that calls the room view model's clearError.
 */
package com.dordavex

import com.dordavex.viewmodel.OnlineRoomViewModel

private class ClearErrorCallback(private val viewModel: OnlineRoomViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
