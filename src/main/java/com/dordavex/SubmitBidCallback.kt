/*
 * Function object passing each bid Int unchanged to the room view model's submitBid.
 */
package com.dordavex

import com.dordavex.viewmodel.OnlineRoomViewModel

private class SubmitBidCallback(private val viewModel: OnlineRoomViewModel) : (Int) -> Unit {
    override fun invoke(bid: Int) {
        viewModel.submitBid(bid)
    }
}
