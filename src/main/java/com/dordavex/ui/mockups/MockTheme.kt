/*
 * Enumerates two mock themes, CasinoClassic and ModernNeon, as this enum's only values.
 */
package com.dordavex.ui.mockups

enum class MockTheme {
    CasinoClassic,
    ModernNeon
}
