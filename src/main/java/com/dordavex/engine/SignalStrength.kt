/*
 * Four signal strength levels, declared in order from None up to Strong.
 */
package com.dordavex.engine

enum class SignalStrength {
    None,
    Weak,
    Medium,
    Strong,
}
