/*
 * One marketplace animation: its MarketplaceItem id, name and cost, plus a slot, a description, a
 * color palette, optional glyphs and an optional dialog tint.
 */
package com.dordavex.ui.marketplace

import androidx.compose.ui.graphics.Color
import com.dordavex.wallet.AnimationSlot
import com.dordavex.wallet.MarketplaceItem

data class AnimationOption(
    override val id: String,
    override val displayName: String,
    override val cost: Int,
    val slot: AnimationSlot,
    val description: String,
    val colors: List<Color>,
    val glyphs: List<String> = emptyList(),
    val dialogTint: Color? = null,
) : MarketplaceItem
