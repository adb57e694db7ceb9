package com.dordavex.ui.gamekit

import androidx.compose.ui.unit.dp

// DordaVexSpacing: the spacing scale — from 3dp (xxs) up to 60dp (the big touch spacing).
object DordaVexSpacing {
    val xxs = 3.dp
    val xs = 6.dp
    val sm = 8.dp
    val md = 10.dp
    val lg = 14.dp
    val xl = 18.dp
    val xxl = 22.dp
    val section = 28.dp
    /**
     * screen equals section at 28dp, but each can change alone.
     */
    val screen = 28.dp
    val hero = 38.dp
    val touch = 60.dp
}
