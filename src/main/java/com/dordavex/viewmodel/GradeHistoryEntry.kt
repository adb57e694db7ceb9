package com.dordavex.viewmodel

import com.dordavex.engine.MomentumEvaluator

/** A graded decision recorded for a hand, with its headline and explanation. */
data class GradeHistoryEntry(
    val id: Long,
    val handNumber: Int,
    val kind: GradedDecisionKind,
    val grade: MomentumEvaluator.PlayGrade,
    val headline: String,
    val explanation: String,
)
