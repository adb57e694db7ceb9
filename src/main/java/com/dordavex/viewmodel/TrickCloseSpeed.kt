/*
 * Three trick-close presets; every delay and duration, in milliseconds, grows from FAST to SLOW.
 */
package com.dordavex.viewmodel

enum class TrickCloseSpeed(val displayName: String, val revealDelayMs: Long, val collectDurationMs: Int, val settleDelayMs: Long, val trickTrailDurationMs: Int) {
    FAST("Fast", 560L, 680, 420L, 680),
    NORMAL("Normal", 860L, 900, 620L, 860),
    SLOW("Slow", 1220L, 1200, 900L, 1080)
}
