package com.dordavex.ui.components

import com.dordavex.engine.Card
import com.dordavex.ui.gamekit.CardGradeGlow

/**
 * A graded card play to light up on the table: the decision's id, the card and its glow.
 */
data class GradedCardMoment(
    val id: Long,
    val card: Card,
    val glow: CardGradeGlow,
)
