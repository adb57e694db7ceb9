/*
 * Holds the game kit's colors as fixed values on one object. The first group re-exports the theme
 * palette; the rest are literal ARGB colors used by text, results and card faces.
 */
package com.dordavex.ui.gamekit

import androidx.compose.ui.graphics.Color
import com.dordavex.ui.theme.Blue300
import com.dordavex.ui.theme.Blue500
import com.dordavex.ui.theme.Gold400
import com.dordavex.ui.theme.Navy900
import com.dordavex.ui.theme.Navy950
import com.dordavex.ui.theme.Red400
import com.dordavex.ui.theme.Red500
import com.dordavex.ui.theme.White

// DordaVexColors: the kit's named colors — the theme palette plus text, result and card-face colors.
object DordaVexColors {
    val navy950 = Navy950
    val navy900 = Navy900
    val blue500 = Blue500
    val blue300 = Blue300
    val red500 = Red500
    val red400 = Red400
    val gold400 = Gold400
    /**
     * In ScreenMomentHost this is the vignette edge for every tone other than BagPenalty.
     */
    val warning = Color(0xFFE09A36)

    val fg1 = White
    val fg2 = Color(0xFFB0C4E8)
    val hairline = Color.White.copy(alpha = 0.14f)
    val scrim = Color(0xCC000000)

    /**
     * In GameTable, made marks a rising momentum arrow and set a falling one, a set streak, and
     * the BagPenalty vignette.
     */
    val made = Color(0xFF7DE89D)
    val set = Color(0xFFE87D7D)
    val book = Color(0xFF14202E)
    /**
     * Border of the seat on turn, unless a nil highlight overrides it.
     */
    val winningGlow = Color(0xFFFFD86B)

    val cardWhite = Color(0xFFFFFFFF)
    val cardBottom = Color(0xFFF5F8FF)
    val cardBorder = Color(0xFFD7DEEC)
    val cardInkBlack = Color(0xFF1A2438)
    val cardInkRed = Color(0xFFC73232)
}
