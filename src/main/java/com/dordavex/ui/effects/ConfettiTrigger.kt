package com.dordavex.ui.effects

/**
 * Confetti request of a given [style], identified by [id].
 */
data class ConfettiTrigger(
    val id: Long,
    val style: ConfettiStyle,
)
