/*
 * Lists the stages a game moves through, from dealing and bidding through play and scoring to
 * match results, plus pause and interrupt states.
 */
package com.dordavex.engine

enum class GamePhase {
    DEALING,
    BIDDING,
    BID_REVEAL,
    TEAM_BID_ANNOUNCE,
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
    MATCH_RESULTS,
}
