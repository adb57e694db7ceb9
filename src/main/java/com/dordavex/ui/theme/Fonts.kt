/*
 * Builds Compose font families from bundled font resources, each pairing resource files with
 * FontWeight values so text styles can select a face by weight. Some families reuse one file for
 * several weights, so those weights draw identical glyphs.
 */
package com.dordavex.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import com.dordavex.R

val AmaranteFontFamily = FontFamily(
    Font(R.font.amarante_regular, FontWeight.Normal)
)

val CaveatFontFamily = FontFamily(
    Font(R.font.caveat_regular, FontWeight.Normal),
    Font(R.font.caveat_medium, FontWeight.Medium),
    Font(R.font.caveat_semibold, FontWeight.SemiBold),
    Font(R.font.caveat_bold, FontWeight.Bold)
)

/**
 * All four weights point at the same regular file, so Medium through Bold resolve to one face.
 */
val PatrickHandFontFamily = FontFamily(
    Font(R.font.patrick_hand_regular, FontWeight.Normal),
    Font(R.font.patrick_hand_regular, FontWeight.Medium),
    Font(R.font.patrick_hand_regular, FontWeight.SemiBold),
    Font(R.font.patrick_hand_regular, FontWeight.Bold)
)

/**
 * Likewise maps five weights, up to Black, onto a single regular file.
 */
val NerkoOneFontFamily = FontFamily(
    Font(R.font.nerko_one_regular, FontWeight.Normal),
    Font(R.font.nerko_one_regular, FontWeight.Medium),
    Font(R.font.nerko_one_regular, FontWeight.SemiBold),
    Font(R.font.nerko_one_regular, FontWeight.Bold),
    Font(R.font.nerko_one_regular, FontWeight.Black)
)

/**
 * Thin shares the extralight file and Light shares the regular file, since no separate files are
 * listed.
 */
val BitcountSingleFontFamily = FontFamily(
    Font(R.font.bitcount_single_extralight, FontWeight.Thin),
    Font(R.font.bitcount_single_extralight, FontWeight.ExtraLight),
    Font(R.font.bitcount_single_regular, FontWeight.Light),
    Font(R.font.bitcount_single_regular, FontWeight.Normal),
    Font(R.font.bitcount_single_medium, FontWeight.Medium),
    Font(R.font.bitcount_single_semibold, FontWeight.SemiBold),
    Font(R.font.bitcount_single_bold, FontWeight.Bold),
    Font(R.font.bitcount_single_black, FontWeight.Black)
)
