/*
 * Enumerates fifteen mock game phases; ordinals follow declaration order, DEALING through
 * MATCH_RESULTS.
 */
package com.dordavex.ui.mockups

enum class MockPhase {
    DEALING,
    BIDDING,
    BID_REVEAL,
    TURN_START,
    PLAYING,
    TURN_TIMEOUT,
    TRICK_RESOLVING,
    HAND_SCORING,
    HAND_RESULTS,
    ROUND_TRANSITION,
    PAUSED,
    CONFIRM_PLAY,
    RULES_INTERRUPT,
    GAME_OVER,
    MATCH_RESULTS
}
