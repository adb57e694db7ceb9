/*
 * Holds thirteen fixed TextStyle values as read-only properties of one object, so every caller
 * shares the same instances. Each style sets only family, size, line height and weight; other
 * attributes such as color are left at TextStyle defaults. Headline, title and label styles use
 * Nerko One, while body styles and microLabel use Patrick Hand.
 */
package com.dordavex.ui.gamekit

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dordavex.ui.theme.NerkoOneFontFamily
import com.dordavex.ui.theme.PatrickHandFontFamily

// DordaVexType: the text-style scale, built from two font families (Nerko One display, Patrick Hand body), at sizes from microLabel through display.
object DordaVexType {
    /**
     * Every Nerko One style sets its line height to font size plus 4sp, here 48 + 4 = 52; this is
     * the only style at FontWeight.Black.
     */
    val display = TextStyle(
        fontFamily = NerkoOneFontFamily,
        fontSize = 48.sp,
        lineHeight = 52.sp,
        fontWeight = FontWeight.Black
    )

    val headlineMedium = TextStyle(
        fontFamily = NerkoOneFontFamily,
        fontSize = 36.sp,
        lineHeight = 40.sp,
        fontWeight = FontWeight.Bold
    )

    val headlineSmall = TextStyle(
        fontFamily = NerkoOneFontFamily,
        fontSize = 32.sp,
        lineHeight = 36.sp,
        fontWeight = FontWeight.Bold
    )

    val titleLarge = TextStyle(
        fontFamily = NerkoOneFontFamily,
        fontSize = 30.sp,
        lineHeight = 34.sp,
        fontWeight = FontWeight.Bold
    )

    val titleMedium = TextStyle(
        fontFamily = NerkoOneFontFamily,
        fontSize = 28.sp,
        lineHeight = 32.sp,
        fontWeight = FontWeight.Bold
    )

    val titleSmall = TextStyle(
        fontFamily = NerkoOneFontFamily,
        fontSize = 25.sp,
        lineHeight = 29.sp,
        fontWeight = FontWeight.SemiBold
    )

    /**
     * Body styles get more leading than the Nerko One styles: 28sp gets 34sp (+6), and bodyMedium
     * and bodySmall get +5. bodyLarge shares titleMedium's 28sp size, so family, weight and line
     * height set them apart.
     */
    val bodyLarge = TextStyle(
        fontFamily = PatrickHandFontFamily,
        fontSize = 28.sp,
        lineHeight = 34.sp,
        fontWeight = FontWeight.SemiBold
    )

    val bodyMedium = TextStyle(
        fontFamily = PatrickHandFontFamily,
        fontSize = 26.sp,
        lineHeight = 31.sp,
        fontWeight = FontWeight.SemiBold
    )

    val bodySmall = TextStyle(
        fontFamily = PatrickHandFontFamily,
        fontSize = 22.sp,
        lineHeight = 27.sp,
        fontWeight = FontWeight.SemiBold
    )

    /**
     * Label sizes run from 24sp down to 18sp, below every body size.
     */
    val labelLarge = TextStyle(
        fontFamily = NerkoOneFontFamily,
        fontSize = 24.sp,
        lineHeight = 28.sp,
        fontWeight = FontWeight.Bold
    )

    val labelMedium = TextStyle(
        fontFamily = NerkoOneFontFamily,
        fontSize = 21.sp,
        lineHeight = 25.sp,
        fontWeight = FontWeight.Bold
    )

    val labelSmall = TextStyle(
        fontFamily = NerkoOneFontFamily,
        fontSize = 18.sp,
        lineHeight = 22.sp,
        fontWeight = FontWeight.SemiBold
    )

    /**
     * Smallest style, 16sp with a 19sp line height (+3). Unlike the other Patrick Hand styles, it
     * is Bold rather than SemiBold.
     */
    val microLabel = TextStyle(
        fontFamily = PatrickHandFontFamily,
        fontSize = 16.sp,
        lineHeight = 19.sp,
        fontWeight = FontWeight.Bold
    )
}
