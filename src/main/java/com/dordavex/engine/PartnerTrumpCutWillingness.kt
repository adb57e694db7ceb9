/*
 * Four settings for how willing a partner is to cut with trump.
 */
package com.dordavex.engine

enum class PartnerTrumpCutWillingness {
    MATCH_DIFFICULTY,
    CONSERVATIVE,
    BALANCED,
    AGGRESSIVE
}
