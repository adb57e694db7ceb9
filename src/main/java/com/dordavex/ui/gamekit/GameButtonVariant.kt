/*
 * Lists the visual styles that buttonColors maps to drawables and colors.
 */
package com.dordavex.ui.gamekit

enum class GameButtonVariant {
    Primary,
    Secondary,
    Ghost,
    Danger,
    Success,
    Gold,
    Disabled,
}
