package com.dordavex.viewmodel

import com.dordavex.engine.GameSettings

private const val BOT_ACTION_DELAY_MS = 1_200L

/**
 * The lobby-editable rules of a [GameSettings] as a map for the online room.
 */
internal fun GameSettings.toOnlineRules(): Map<String, Any?> = mapOf(
    "targetScore" to targetScore,
    "nilEnabled" to nilEnabled,
    "bagPenaltyEnabled" to bagPenaltyEnabled,
    "spadesCanLeadAnytime" to spadesCanLeadAnytime,
    "boardMinTeamBid" to boardMinTeamBid,
    "nilBonusMode" to nilBonusMode.name,
    "bostonBonusPoints" to bostonBonusPoints,
    "setStreakAutoLoseThreshold" to setStreakAutoLoseThreshold.name
)
