/*
 * Groups a set of Compose colors with drawable resource IDs into one immutable value, so a
 * complete visual theme can be passed around or swapped as a single object.
 */
package com.dordavex.ui.theme

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

data class SpadesVisuals(
    val feltTop: Color,
    val feltMid: Color,
    val feltBottom: Color,
    val feltGlowPrimary: Color,
    val feltGlowSecondary: Color,
    val tableSurface: Color,
    val panelSurface: Color,
    val controlPanelSurface: Color,
    val namePill: Color,
    val scoreChip: Color,
    val bidChip: Color,
    val statusBanner: Color,
    val toastSurface: Color,
    val toastText: Color,
    val suitChipSelected: Color,
    val suitChipDefault: Color,
    val suitChipDisabled: Color,
    val suitChipLabel: Color,
    val dealCardBack: Color,
    val turnScanBase: Color,
    val turnScanBeam: Color,
    val cardTop: Color,
    val cardBottom: Color,
    val cardBorder: Color,
    @DrawableRes val tableMainRes: Int,
    @DrawableRes val tableOverlayRes: Int,
    @DrawableRes val stripPrimaryRes: Int,
    @DrawableRes val stripSecondaryRes: Int,
    @DrawableRes val suitIconSpadeRes: Int,
    @DrawableRes val suitIconHeartRes: Int,
    @DrawableRes val suitIconDiamondRes: Int,
    @DrawableRes val suitIconClubRes: Int
)
