/*
 * Choices for the consecutive-set auto-lose threshold. OFF holds null instead of a count.
 */
package com.dordavex.engine

enum class SetStreakAutoLoseThreshold(val consecutiveSets: Int?) {
    OFF(null),
    TWO(2),
    THREE(3),
}
