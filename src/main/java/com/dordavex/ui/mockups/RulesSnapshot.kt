/*
 * Immutable rule settings: four flags default to true, setStreakAutoLose to false, and
 * spadesLeadRule to "Anytime".
 */
package com.dordavex.ui.mockups

data class RulesSnapshot(
    val nil: Boolean = true,
    val boardMin: Boolean = true,
    val bagPenalty: Boolean = true,
    val bostonBonus: Boolean = true,
    val setStreakAutoLose: Boolean = false,
    val spadesLeadRule: String = "Anytime"
)
