package com.dordavex.ui.gamekit

/**
 * Grade highlight shown on a played card.
 */
enum class CardGradeGlow {
    /**
     * A new constant breaks exhaustive when expressions here until handled.
     */
    GREAT,
    BLUNDER,
}
