/*
 * Function object passing each received seat straight to the room view model's chooseSeat.
 */
package com.dordavex

import com.dordavex.online.OnlineSeat
import com.dordavex.viewmodel.OnlineRoomViewModel

private class ChooseSeatCallback(private val viewModel: OnlineRoomViewModel) :
    (OnlineSeat) -> Unit {
    override fun invoke(seat: OnlineSeat) {
        viewModel.chooseSeat(seat)
    }
}
