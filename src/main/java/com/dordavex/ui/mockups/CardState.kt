/*
 * Enumerates four card states; ordinals follow declaration order, Legal through Selected.
 */
package com.dordavex.ui.mockups

enum class CardState {
    Legal,
    IllegalFollowSuitBlocked,
    Disabled,
    Selected
}
