/*
 * Merges the room and roster pair with the public game state into one Triple, changing nothing. It
 * only destructures the pair and rebuilds the values.
 */
package com.dordavex.viewmodel

import com.dordavex.online.OnlinePlayer
import com.dordavex.online.OnlinePublicState
import com.dordavex.online.OnlineRoom

/** Attach the public game state to the room/roster pair. */
private class ObserveLobbyTriple {
    suspend operator fun invoke(pair: Pair<OnlineRoom, List<OnlinePlayer>>, state: OnlinePublicState): Triple<OnlineRoom, List<OnlinePlayer>, OnlinePublicState> {
        val (room, players) = pair
        return Triple(room, players, state)
    }
}
