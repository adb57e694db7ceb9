/*
 * Lists the two marketplace sections, avatars and animations, each paired with its display label.
 */
package com.dordavex.ui.screens

enum class MarketplaceTab(val label: String) { AVATARS("Avatars"), ANIMATIONS("Animations") }
