package com.dordavex.ui.effects

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dordavex.ui.gamekit.DordaVexRadius

// Badge container: paints a rounded background and border, pads its content,
// and centres the content in a row.
@Composable
private fun BadgeBox(
    modifier: Modifier = Modifier,
    bg: Color,
    border: Color,
    content: @Composable () -> Unit,
) {
    // Order matters: the caller's modifier comes first, so its padding sits outside the painted
    // badge, and padding comes last, so the content is inset inside the background and the border,
    // which share one corner shape.
    Row(
        modifier = modifier
            .background(bg, RoundedCornerShape(DordaVexRadius.hero))
            .border(
                1.5.dp,
                border,
                RoundedCornerShape(DordaVexRadius.hero),
            )
            .padding(horizontal = 20.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) { content() }
}
