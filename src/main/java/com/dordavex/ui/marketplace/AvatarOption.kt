/*
 * Describes one priced avatar, a MarketplaceItem with id, name and cost, plus its background
 * colours, glyph and initials flag.
 */
package com.dordavex.ui.marketplace

import androidx.compose.ui.graphics.Color
import com.dordavex.wallet.MarketplaceItem

data class AvatarOption(
    override val id: String,
    override val displayName: String,
    override val cost: Int,
    val backgroundColors: List<Color>,
    val glyph: String,
    val useInitialsInstead: Boolean = false
) : MarketplaceItem
