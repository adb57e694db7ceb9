package com.dordavex.viewmodel

import com.dordavex.online.OnlineRoomUiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Publishes each [OnlineRoomUiState.InLobby] snapshot into the local flow,
 * keeping the action error and pending action of the previous lobby state.
 */
private class LobbyStateCollector(private val viewModel: OnlineRoomViewModel) : FlowCollector<OnlineRoomUiState.InLobby> {
    override suspend fun emit(lobbyState: OnlineRoomUiState.InLobby) {
        val current = viewModel._uiState.value
        // Coming from a non-lobby state, both carried fields become null, so an earlier error or
        // pending action is dropped.
        val existing = current as? OnlineRoomUiState.InLobby
        viewModel._uiState.value = lobbyState.copy(
            actionError = existing?.actionError,
            pendingAction = existing?.pendingAction
        )
    }
}
