package com.dordavex.engine

/** How aggressively the bot leads suits. */
enum class PartnerSuitLeadStyle {
    PASSIVE,
    /**
     * The default style, since this axis has no MATCH_DIFFICULTY option.
     */
    BALANCED,
    ATTACKING
}
