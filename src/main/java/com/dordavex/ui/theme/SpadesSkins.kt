/*
 * Defines two complete SpadesVisuals skins, a casino set and a neon set, plus composition locals
 * that carry the active skin and card back to composables. Values are passed positionally, so
 * their order must match the SpadesVisuals parameter order.
 */
package com.dordavex.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

import com.dordavex.R

/**
 * Twenty-four colors come first, then eight drawable ids: main and overlay backgrounds, two panel
 * strips, and suit icons in spade, heart, diamond, club order. A leading hex byte below FF makes a
 * color translucent.
 */
val CasinoVisuals = SpadesVisuals(
    Color(0xFF11321D),
    Color(0xFF1A4D2A),
    Color(0xFF0E2A19),
    Color(0x2BF7D774),
    Color(0x22E64B4B),
    Color(0xB1223A2A),
    Color(0xEE1C2F24),
    Color(0xEE17281F),
    Color(0xE4243D2E),
    Color(0xFF2A7A46),
    Color(0xE61E3B2C),
    Color(0xE63E3524),
    Color(0xEE4D2B22),
    Color(0xFFFFE1D3),
    Color(0xFF3A8B53),
    Color(0xFF214E33),
    Color(0xFF2B3A30),
    Color(0xFFF0F6E9),
    Color(0xFF2A6B40),
    Color(0x2CFFFFFF),
    Color(0xB3F7D774),
    Color(0xFFFFFDF8),
    Color(0xFFF8F2E8),
    Color(0xFFD9CCB8),
    R.drawable.casino_bg_main,
    R.drawable.casino_bg_overlay,
    R.drawable.casino_panel_strip,
    R.drawable.casino_panel_strip_alt,
    R.drawable.casino_suit_icon_spade,
    R.drawable.casino_suit_icon_heart,
    R.drawable.casino_suit_icon_diamond,
    R.drawable.casino_suit_icon_club
)

/**
 * Some colors are built opaque and then given alpha through copy, e.g. 0.94f, which yields the
 * same kind of translucent ARGB value as writing the alpha byte directly.
 */
val NeonVisuals = SpadesVisuals(
    Color(0xFF050E1F),
    Color(0xFF0A1E3E),
    Color(0xFF040B19),
    Color(0x2D4DA3FF),
    Color(0x22D94141),
    Color(0xB10D244A),
    Color(0xFF0A1B3A).copy(alpha = 0.94f),
    Color(0xFF071631).copy(alpha = 0.95f),
    Color(0xFF0C264E).copy(alpha = 0.88f),
    Color(0xFF1C4FA8),
    Color(0xE2113367),
    Color(0xFF23242C).copy(alpha = 0.95f),
    Color(0xFF2E1A1A).copy(alpha = 0.95f),
    Color(0xFFFFD9D9),
    Color(0xFF1D4EA2),
    Color(0xFF0D2B5C),
    Color(0xFF1A2740),
    Color(0xFFEFF5FF),
    Color(0xFF123B82),
    Color(0x1FFFFFFF),
    Color(0x99FFD86B),
    Color(0xFFFFFFFF),
    Color(0xFFF5F8FF),
    Color(0xFFD7DEEC),
    R.drawable.neon_bg_main,
    R.drawable.neon_bg_overlay,
    R.drawable.neon_panel_strip,
    R.drawable.neon_panel_strip_alt,
    R.drawable.neon_suit_icon_spade,
    R.drawable.neon_suit_icon_heart,
    R.drawable.neon_suit_icon_diamond,
    R.drawable.neon_suit_icon_club
)

/**
 * Changing a static local's provided value recomposes everything under the provider; with no
 * provider, readers get NeonVisuals here and BLUE_GOLD for the card back.
 */
val LocalSpadesVisuals = staticCompositionLocalOf { NeonVisuals }

/** Currently selected card back option. */
val LocalCardBackOption = staticCompositionLocalOf { CardBackOption.BLUE_GOLD }
