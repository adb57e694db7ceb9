package com.dordavex.engine

/** How readily the bot bids nil. */
enum class PartnerNilTendency {
    /**
     * Defers to match difficulty; this is the settings default.
     */
    MATCH_DIFFICULTY,
    NEVER,
    BALANCED,
    EAGER
}
