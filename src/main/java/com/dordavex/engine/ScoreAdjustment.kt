/*
 * One named score change: a key, a numeric delta and a reason.
 */
package com.dordavex.engine

data class ScoreAdjustment(
    val key: String,
    val delta: Double,
    val reason: String
)
