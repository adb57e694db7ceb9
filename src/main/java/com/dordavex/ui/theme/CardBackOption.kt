package com.dordavex.ui.theme

import com.dordavex.R

/**
 * Selectable card back designs, each backed by a drawable resource.
 */
enum class CardBackOption(val displayName: String, @androidx.annotation.DrawableRes val cardBackRes: Int) {
    /**
     * Declaration order fixes ordinals; BLUE_GOLD is also the LocalCardBackOption default.
     */
    BLUE_GOLD("Blue Gold", R.drawable.card_back_blue_gold),
    GREEN_GOLD("Green Gold", R.drawable.card_back_green_gold),
    RED_GOLD("Red Gold", R.drawable.card_back_red_gold)
}
