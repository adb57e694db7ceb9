/*
 * Pairs a button's background drawable id with its content colour.
 */
package com.dordavex.ui.gamekit

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

internal data class ButtonColors(
    @DrawableRes val backgroundRes: Int,
    val content: Color,
)
