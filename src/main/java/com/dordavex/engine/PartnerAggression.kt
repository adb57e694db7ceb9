/*
 * Four partner aggression settings, with no logic of their own.
 */
package com.dordavex.engine

enum class PartnerAggression {
    MATCH_DIFFICULTY,
    CONSERVATIVE,
    BALANCED,
    AGGRESSIVE,
}
