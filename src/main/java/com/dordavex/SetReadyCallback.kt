/*
 * Function object passing the given ready flag straight to the room view model's setReady.
 */
package com.dordavex

import com.dordavex.viewmodel.OnlineRoomViewModel

private class SetReadyCallback(private val viewModel: OnlineRoomViewModel) : (Boolean) -> Unit {
    override fun invoke(ready: Boolean) {
        viewModel.setReady(ready)
    }
}
