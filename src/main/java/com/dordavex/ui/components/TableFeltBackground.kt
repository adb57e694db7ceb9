/*
 * Draws a full-size table backdrop in three stacked layers: seed-chosen table art, the theme's
 * overlay image at a third opacity, and a darkening vertical gradient. Later children of the Box
 * paint over earlier ones, so this order decides which layer tints the others. Every layer is
 * decorative and has no content description.
 */
package com.dordavex.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.dordavex.R
import com.dordavex.ui.theme.SpadesThemeTokens

@Composable
fun TableFeltBackground(
    tableSeed: Long,
    modifier: Modifier = Modifier,
) {
    val visuals = SpadesThemeTokens.visuals
    // The list order fixes which art each seed maps to, so inserting or reordering entries changes
    // the table shown for existing seeds.
    val rotatingBackgrounds = listOf(
        R.drawable.gameplay_table_premium_01,
        R.drawable.gameplay_table_snow_01,
        R.drawable.gameplay_table_hearts_01,
        R.drawable.gameplay_table_clubs_01,
        R.drawable.gameplay_table_diamonds_01,
        R.drawable.gameplay_table_spades_01,
    )
    // The seed picks the table art; floorMod keeps negative seeds in range.
    val rotationIndex = Math.floorMod(tableSeed, rotatingBackgrounds.size.toLong()).toInt()
    // With six entries, a seed of 7 gives index 1 (snow) and a seed of -1 gives index 5 (spades).
    val backgroundRes = rotatingBackgrounds[rotationIndex]

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        Image(
            painter = painterResource(backgroundRes),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Image(
            painter = painterResource(visuals.tableOverlayRes),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = 0.33f,
        )
        // The gradient runs from clear at the top to darker black at the bottom, dimming the lower
        // area over both images.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color(0x22000000),
                            Color(0x44000000),
                        ),
                    ),
                ),
        )
    }
}
