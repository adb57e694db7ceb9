/*
 * Holds a fixed list of avatar choices and resolves stored ids back to an option. The public list
 * `all` holds fifteen player avatars, three of them free at cost 0, while bot avatars are kept
 * private and reachable only through byId. Any lookup that misses falls back to the first entry.
 */
package com.dordavex.ui.marketplace

import androidx.compose.ui.graphics.Color

object AvatarCatalog {
    /**
     * Order matters here: default is this list's first element, so moving avatar_spade changes the
     * fallback avatar.
     */
    val all: List<AvatarOption> = listOf(
        AvatarOption("avatar_spade", "Classic Spade", 0, listOf(Color(0xFF17233B), Color(0xFF4361A8)), "♠"),
        AvatarOption("avatar_crown", "Table Royalty", 0, listOf(Color(0xFF6B4510), Color(0xFFFFD86B)), "♛"),
        AvatarOption("avatar_ace", "Pocket Ace", 0, listOf(Color(0xFF7A1832), Color(0xFFE0445E)), "A"),
        AvatarOption("avatar_royal", "Royal Flush", 50, listOf(Color(0xFF4D217A), Color(0xFFC16DFF)), "R"),
        AvatarOption("avatar_diamond", "Diamond Cut", 75, listOf(Color(0xFF5F1535), Color(0xFFFF5C8A)), "♦"),
        AvatarOption("avatar_heart", "Heartbreaker", 75, listOf(Color(0xFF771D29), Color(0xFFFF6675)), "♥"),
        AvatarOption("avatar_club", "Club House", 75, listOf(Color(0xFF124D3C), Color(0xFF47C996)), "♣"),
        AvatarOption("avatar_lightning", "Quick Trick", 100, listOf(Color(0xFF1D3A72), Color(0xFF59C7FF)), "ϟ"),
        AvatarOption("avatar_moon", "Moonshot", 125, listOf(Color(0xFF171A42), Color(0xFF6D74C9)), "☾"),
        AvatarOption("avatar_fire", "Hot Hand", 150, listOf(Color(0xFF7A2113), Color(0xFFFF9A3C)), "♨"),
        AvatarOption("avatar_wolf", "Lone Wolf", 175, listOf(Color(0xFF263849), Color(0xFF7E9DB6)), "W"),
        AvatarOption("avatar_star", "Table Star", 200, listOf(Color(0xFF173E61), Color(0xFF45D3E8)), "★"),
        AvatarOption("avatar_phantom", "Phantom Bid", 250, listOf(Color(0xFF30264F), Color(0xFF8D72BE)), "P"),
        AvatarOption("avatar_galaxy", "Galaxy Brain", 300, listOf(Color(0xFF291451), Color(0xFFDB4BD2)), "✦"),
        AvatarOption("avatar_champion", "Spades Champion", 400, listOf(Color(0xFF80600A), Color(0xFFFFE69B)), "♠")
    )

    /**
     * Kept out of `all`, so bot avatars can still be resolved by id without appearing in that
     * list.
     */
    private val botOptions: List<AvatarOption> = listOf(
        AvatarOption("bot_north", "North Bot", 0, listOf(Color(0xFF2A4B72), Color(0xFF6D9BD1)), "N"),
        AvatarOption("bot_east", "East Bot", 0, listOf(Color(0xFF6D2639), Color(0xFFC85B78)), "E"),
        AvatarOption("bot_west", "West Bot", 0, listOf(Color(0xFF225846), Color(0xFF59AE85)), "W")
    )

    val default: AvatarOption get() = all.first()

    /**
     * Searches `all` before the bot list, so a duplicate id resolves to the entry in `all`; an
     * unknown id such as "bot_south" returns default, avatar_spade.
     */
    fun byId(id: String): AvatarOption = (all + botOptions).find { it.id == id } ?: default
}
