package com.dordavex.ui.gamekit

// SpadesScreenBackground: the screen background options — DarkFelt or LightBokeh.
enum class SpadesScreenBackground {
    /**
     * An exhaustive when over this enum must handle both entries.
     */
    DarkFelt,
    LightBokeh
}
