/*
 * Four partner bag caution levels; callers decide what each means.
 */
package com.dordavex.engine

enum class PartnerBagCaution {
    MATCH_DIFFICULTY,
    LOW,
    BALANCED,
    HIGH,
}
