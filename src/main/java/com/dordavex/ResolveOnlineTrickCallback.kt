/*
 * No-argument function object that calls resolveOnlineTrick on the room view model.
 */
package com.dordavex

import com.dordavex.viewmodel.OnlineRoomViewModel

private class ResolveOnlineTrickCallback(private val viewModel: OnlineRoomViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.resolveOnlineTrick()
    }
}
