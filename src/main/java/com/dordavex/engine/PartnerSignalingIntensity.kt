package com.dordavex.engine

/** How strongly the bot signals to its partner. */
enum class PartnerSignalingIntensity {
    /**
     * No preset uses this; they all signal NORMAL or EMPHATIC.
     */
    OFF,
    NORMAL,
    EMPHATIC
}
