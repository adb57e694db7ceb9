package com.dordavex.ui.screens

import androidx.compose.ui.graphics.Color

/**
 * edgeColor has no default, so every tone must give one; both other colors may be left null.
 */
private data class ToastTone(
    val prefix: String,
    val containerColor: Color? = null,
    val textColor: Color? = null,
    val edgeColor: Color,
)
