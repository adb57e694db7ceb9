/*
 * Immutable room record holding the invite code, host uid, seat assignments, status and phase
 * strings, and game rules.
 */
package com.dordavex.online

import com.dordavex.engine.GameSettings

/**
 * The defaults describe a fresh room: every OnlineSeat entry maps to null (an empty seat), status
 * is "waiting" and phase is "lobby".
 */
data class OnlineRoom(
    val roomId: String,
    val inviteCode: String,
    val hostUid: String,
    val status: String = "waiting",
    val phase: String = "lobby",
    val seats: Map<OnlineSeat, String?> = OnlineSeat.entries.associateWith { null },
    val gameVersion: Int = 1,
    val rules: GameSettings = GameSettings(),
)
