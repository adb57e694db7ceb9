package com.dordavex.ui.gamekit

// SpadesSkinVariant: the visual skin — SpadesSkinVariant.ModernNeon or SpadesSkinVariant.CasinoClassic.
enum class SpadesSkinVariant {
    /**
     * Each entry needs a DordaVexSkins.colorsFor branch, or compilation fails.
     */
    ModernNeon,
    CasinoClassic
}
