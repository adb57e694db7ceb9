/*
 * Closed set of online room screen states: idle, loading, an error message, or a lobby snapshot; a
 * when over this sealed interface can cover every case without an else branch.
 */
package com.dordavex.online

import com.dordavex.engine.Card

sealed interface OnlineRoomUiState {
    data object Idle : OnlineRoomUiState

    data object Loading : OnlineRoomUiState

    /**
     * Defaults let a lobby snapshot exist before any public state, hand, action error or pending
     * action is known.
     */
    data class InLobby(
        val room: OnlineRoom,
        val players: List<OnlinePlayer>,
        val currentUid: String,
        val publicState: OnlinePublicState? = null,
        val myHand: List<Card> = emptyList(),
        val actionError: String? = null,
        val pendingAction: OnlinePendingAction? = null,
    ) : OnlineRoomUiState

    data class Error(
        val message: String,
    ) : OnlineRoomUiState
}
