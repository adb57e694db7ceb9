package com.dordavex.viewmodel

import com.dordavex.online.OnlineRoomUiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Hands every emitted room UI state to the view model so it can drive a
 * bot turn when one is due.
 */
private class OnlineRoomBotDriver(private val viewModel: OnlineRoomViewModel) : FlowCollector<OnlineRoomUiState> {
    override suspend fun emit(value: OnlineRoomUiState) {
        // The next room state is not delivered until this call returns.
        viewModel.maybeDriveBotTurn(value)
    }
}
