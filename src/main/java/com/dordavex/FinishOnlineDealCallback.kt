/*
 * No-argument function object that calls finishOnlineDeal on the room view model.
 */
package com.dordavex

import com.dordavex.viewmodel.OnlineRoomViewModel

private class FinishOnlineDealCallback(private val viewModel: OnlineRoomViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.finishOnlineDeal()
    }
}
