package com.dordavex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexType

// Helpers for the matte bid action button: press state, scale and click handling.
private fun matteBidActionPressed(pressedDelegate: State<Boolean>): Boolean = pressedDelegate.value

/**
 * Reading .value during composition subscribes the caller, so scale changes recompose it.
 */
private fun matteBidActionScale(scaleDelegate: State<Float>): Float = scaleDelegate.value

internal fun matteBidActionClick(
    playClickSound: () -> Unit,
    onClick: () -> Unit,
) {
    // The sound plays first, so it is heard even if onClick throws.
    playClickSound()
    onClick()
}

// Narrow gradient-backed column with a centered glyph hinting that the bid strip scrolls.
@Composable
private fun ScrollCue(
    symbol: String,
    brush: Brush,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied first, so its padding sits outside the fixed 72x34 dp
    // gradient.
    Box(
        modifier = modifier
            .height(72.dp)
            .width(34.dp)
            .background(brush),
        contentAlignment = Alignment.Center,
    ) {
        // The explicit Black weight overrides the weight carried by TitleMedium.
        Text(
            text = symbol,
            color = DordaVexColors.Gold400,
            style = DordaVexType.TitleMedium,
            fontWeight = FontWeight.Black,
        )
    }
}
