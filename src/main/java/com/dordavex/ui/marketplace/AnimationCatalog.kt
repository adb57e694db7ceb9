/*
 * Fixed catalog of animation options, three for each of two slots, plus a lookup by id.
 */
package com.dordavex.ui.marketplace

import androidx.compose.ui.graphics.Color
import com.dordavex.wallet.AnimationSlot

object AnimationCatalog {
    /**
     * Entries follow the constructor order: id, name, cost, slot, description and colors. The
     * victory entries also set glyphs and dialogTint, while the sweep entries keep the defaults
     * (an empty list and null). Within each slot the cost rises from one entry to the next, for
     * example 100, 175 and 250.
     */
    val all = listOf(
        AnimationOption("victory_neon", "Neon Burst", 100, AnimationSlot.VICTORY_CELEBRATION, "Electric card-suit confetti", listOf(Color(0xFF65F4FF), Color(0xFFFF4FD8), Color(0xFF8BFF7A)), listOf("♠", "♥", "♦", "♣"), Color(0xFF65F4FF)),
        AnimationOption("victory_gold", "Gold Rush", 175, AnimationSlot.VICTORY_CELEBRATION, "A shower of crowns and gold", listOf(Color(0xFFFFD86B), Color(0xFFFFF2B8), Color.White), listOf("♛", "★", "♠"), Color(0xFFFFD86B)),
        AnimationOption("victory_midnight", "Midnight", 250, AnimationSlot.VICTORY_CELEBRATION, "Cool moonlit victory particles", listOf(Color(0xFF8EA8FF), Color(0xFFB987FF), Color(0xFFE6EAFF)), listOf("☾", "✦", "♠"), Color(0xFF9B8CFF)),
        AnimationOption("boston_neon", "Neon Sweep", 150, AnimationSlot.BOSTON_SWEEP, "Cyan and magenta table sweep", listOf(Color(0xFF5BE9FF), Color(0xFFFF55D6), Color(0xFFA8FF80))),
        AnimationOption("boston_royal", "Royal Sweep", 225, AnimationSlot.BOSTON_SWEEP, "Purple rays with a gold ring", listOf(Color(0xFFB46CFF), Color(0xFFFFD86B), Color(0xFFFFEAC2))),
        AnimationOption("boston_ice", "Ice Sweep", 300, AnimationSlot.BOSTON_SWEEP, "Frost-blue beam and crystal burst", listOf(Color(0xFF79D9FF), Color(0xFFD8F6FF), Color(0xFF79A7FF))),
    )
    /**
     * Returns the first entry whose id matches. A null or unknown id gives null, and if ids
     * repeat, the earliest entry in the list wins.
     */
    fun byId(id: String?) = all.firstOrNull { it.id == id }
}
