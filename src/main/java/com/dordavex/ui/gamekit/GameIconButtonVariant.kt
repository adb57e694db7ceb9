/*
 * Lists the three visual styles that GameIconButton maps to a background and glow.
 */
package com.dordavex.ui.gamekit

enum class GameIconButtonVariant {
    Secondary,
    Gold,
    Danger,
}
