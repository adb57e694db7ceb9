package com.dordavex.wallet

/**
 * The two victory-animation cosmetic slots, each with its camelCase wire name.
 */
enum class AnimationSlot(val wireName: String) {
    VICTORY_CELEBRATION("victoryCelebration"),
    BOSTON_SWEEP("bostonSweep");

    companion object {
        /**
         * Returns null for an unknown name; matching is exact and case-sensitive.
         */
        fun fromWireName(value: String): AnimationSlot? =
            entries.firstOrNull { it.wireName == value }
    }
}
