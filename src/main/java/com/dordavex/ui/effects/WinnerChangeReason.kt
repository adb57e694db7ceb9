package com.dordavex.ui.effects

/**
 * Lists the three winner change reasons: HigherLedSuit, Cut and Overcut.
 */
enum class WinnerChangeReason {
    HigherLedSuit,
    Cut,
    Overcut
}
