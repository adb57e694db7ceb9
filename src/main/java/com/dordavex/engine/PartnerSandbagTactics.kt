package com.dordavex.engine

/** How readily the bot uses sandbagging tactics. */
enum class PartnerSandbagTactics {
    /**
     * The default in PartnerBotSettings and in most presets.
     */
    OFF,
    OPPORTUNISTIC,
    AGGRESSIVE
}
