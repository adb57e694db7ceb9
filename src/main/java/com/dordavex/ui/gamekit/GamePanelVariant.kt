/*
 * Selects a GamePanel style, and GamePanel treats every value except Transparent alike.
 */
package com.dordavex.ui.gamekit

enum class GamePanelVariant {
    Default,
    Elevated,
    Selected,
    Success,
    Warning,
    Danger,
    Transparent,
    TableInset,
}
