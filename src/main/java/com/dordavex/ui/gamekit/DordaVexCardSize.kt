package com.dordavex.ui.gamekit

import androidx.compose.ui.unit.dp

// DordaVexCardSize: the playing-card sizes, about 5:7 like a real card — hand cards and compact table cards.
object DordaVexCardSize {
    val handWidth = 60.dp
    val handHeight = 84.dp
    val compactWidth = 56.dp
    val compactHeight = 80.dp
}
