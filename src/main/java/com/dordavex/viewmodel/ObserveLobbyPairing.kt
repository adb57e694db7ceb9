package com.dordavex.viewmodel

import com.dordavex.online.OnlinePlayer
import com.dordavex.online.OnlineRoom

/** Pair the current room with its roster. */
private class ObserveLobbyPairing {
    /**
     * Keeps the room first and the roster second, with nothing filtered.
     */
    suspend operator fun invoke(room: OnlineRoom, players: List<OnlinePlayer>): Pair<OnlineRoom, List<OnlinePlayer>> = room to players
}
