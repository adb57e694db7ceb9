package com.dordavex.ui.effects

/**
 * Lists the two vignette tones: BagPenalty and Timeout.
 */
enum class VignetteTone {
    BagPenalty,
    Timeout
}
