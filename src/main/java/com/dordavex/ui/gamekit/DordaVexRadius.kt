package com.dordavex.ui.gamekit

import androidx.compose.ui.unit.dp

// DordaVexRadius: the corner radii, from 2dp up to 24dp.
object DordaVexRadius {
    val xs = 2.dp
    val sm = 4.dp
    val md = 6.dp
    val lg = 8.dp
    /**
     * From panel on, names follow use and steps grow to 4dp.
     */
    val panel = 10.dp
    val control = 12.dp
    val card = 14.dp
    val hero = 16.dp
    val modal = 20.dp
    val splash = 24.dp
}
