package com.dordavex.viewmodel

import com.dordavex.engine.Card
import com.dordavex.online.OnlinePlayer
import com.dordavex.online.OnlinePublicState
import com.dordavex.online.OnlineRoom
import com.dordavex.online.OnlineRoomUiState

/** Fold the joined triple in with this player's private hand into the lobby UI state. */
private class ObserveLobbyUiState(private val uid: String) {
    /**
     * actionError and pendingAction are not set here, because LobbyStateCollector carries them
     * over.
     */
    suspend operator fun invoke(triple: Triple<OnlineRoom, List<OnlinePlayer>, OnlinePublicState>, myHand: List<Card>): OnlineRoomUiState.InLobby {
        val (room, players, publicState) = triple
        return OnlineRoomUiState.InLobby(
            room = room,
            players = players,
            currentUid = uid,
            publicState = publicState,
            myHand = myHand
        )
    }
}
