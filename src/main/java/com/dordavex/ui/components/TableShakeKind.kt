/*
 * Enumerates three table shake kinds, NONE, CUT and BIG, in that ordinal order.
 */
package com.dordavex.ui.components

enum class TableShakeKind { NONE, CUT, BIG }
