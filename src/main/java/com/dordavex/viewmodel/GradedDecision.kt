package com.dordavex.viewmodel

import com.dordavex.engine.Card
import com.dordavex.engine.MomentumEvaluator

/** A just-graded decision. */
data class GradedDecision(
    val id: Long,
    val grade: MomentumEvaluator.PlayGrade,
    val label: String,
    /** The card the grade applies to, when the decision targeted one. */
    val card: Card? = null,
)
