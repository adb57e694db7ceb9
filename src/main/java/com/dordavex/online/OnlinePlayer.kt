/*
 * Immutable per-player record holding a uid, display name, optional seat, and connection and ready
 * flags.
 */
package com.dordavex.online

data class OnlinePlayer(
    val uid: String,
    val displayName: String,
    val avatarId: String? = null,
    val seat: OnlineSeat? = null,
    val connected: Boolean = true,
    val ready: Boolean = false,
)
