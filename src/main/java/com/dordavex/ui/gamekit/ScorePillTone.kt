package com.dordavex.ui.gamekit

/**
 * Picks a score pill's background and accent: one per team, Neutral for anything else.
 */
enum class ScorePillTone {
    NorthSouth,
    EastWest,
    Neutral,
}
