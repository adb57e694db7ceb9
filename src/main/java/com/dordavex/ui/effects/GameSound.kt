/*
 * Declares the sound effect triggers as one enum with 27 constants, none carrying data or
 * behaviour.
 */
package com.dordavex.ui.effects

/**
 * Enumerates every sound effect trigger.
 */
enum class GameSound {
    /**
     * Entries hold no values, so reordering them changes only each constant's ordinal and the
     * order returned by entries.
     */
    CardPlace,
    CardSlide,
    BidSelect,
    BidLock,
    Cut,
    Overcut,
    TrickWin,
    ScoreTick,
    BagWarning,
    BagPenalty,
    RoundSuccess,
    RoundFail,
    GameWin,
    GameLose,
    HumanTurn,
    ButtonTap,
    NilSuccess,
    NilFail,
    DealStart,
    BidReveal,
    LeadSuit,
    Slough,
    ContractMade,
    NilAlive,
    NilBroken,
    Boston,
    DealerPass
}
