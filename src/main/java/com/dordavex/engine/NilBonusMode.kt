/*
 * Two-valued nil bonus setting; the enum holds no behavior itself.
 */
package com.dordavex.engine

enum class NilBonusMode {
    OFF,
    PLUS_MINUS_100,
}
