/*
 * Lists three levels of risk a bot may adopt.
 */
package com.dordavex.engine

enum class BotRiskProfile {
    Conservative,
    Balanced,
    Aggressive,
}
