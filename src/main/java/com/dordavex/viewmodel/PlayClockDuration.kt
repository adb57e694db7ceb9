/*
 * Five clock choices pairing a label with milliseconds, e.g. TEN is 10_000.
 */
package com.dordavex.viewmodel

enum class PlayClockDuration(val displayName: String, val durationMs: Long) {
    FIVE("5s", 5_000L),
    TEN("10s", 10_000L),
    FIFTEEN("15s", 15_000L),
    TWENTY("20s", 20_000L),
    THIRTY("30s", 30_000L),
}
