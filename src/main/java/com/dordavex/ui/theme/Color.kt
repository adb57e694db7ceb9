/*
 * Defines shared color constants as ARGB hex values, all fully opaque (leading FF byte): dark navy
 * and forest base tones plus blue, green, red, white and gold accents.
 */
package com.dordavex.ui.theme

import androidx.compose.ui.graphics.Color

// Navy / forest base
val Navy950 = Color(0xFF07162E)
val Navy900 = Color(0xFF0D2347)
val Navy850 = Color(0xFF0A1B39)
val Forest950 = Color(0xFF0D2318)
val Forest850 = Color(0xFF153224)

// Accents
val Blue500 = Color(0xFF2D6CDF)
val Blue300 = Color(0xFF98BCFF)
val Blue650 = Color(0xFF1F4FA8)
val ColorEmerald = Color(0xFF2A7A46)
val Red500 = Color(0xFFD94141)
val Red400 = Color(0xFFE86A6A)
val White = Color(0xFFF7F9FF)
val Gold400 = Color(0xFFFFC857)
