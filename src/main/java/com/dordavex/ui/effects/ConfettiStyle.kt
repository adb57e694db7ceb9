/*
 * Names the four confetti styles a ConfettiTrigger can request.
 */
package com.dordavex.ui.effects

enum class ConfettiStyle {
    Victory, ContractMade, OpponentSet, Shatter
}
