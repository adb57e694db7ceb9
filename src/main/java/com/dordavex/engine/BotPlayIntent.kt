/*
 * Names the purposes a bot can attach to a play: leading, following, cutting, sloughing, nil and
 * bag handling.
 */
package com.dordavex.engine

enum class BotPlayIntent {
    LeadStrongSuit,
    LeadLowFromWorkingSuit,
    LeadTrumpControl,
    FollowWin,
    FollowSupportPartnerSignal,
    FollowDuck,
    CutToWin,
    CutToProtectPartner,
    OvercutOpponent,
    SloughLoser,
    SaveTrump,
    ProtectNil,
    CoverPartnerNil,
    AvoidBag,
    PreserveWinner,
}
