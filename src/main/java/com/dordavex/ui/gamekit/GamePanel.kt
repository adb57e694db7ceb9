/*
 * Renders a full-width column panel whose look follows a GamePanelVariant. Every variant except
 * Transparent gets a faint blue radial glow and the dark pixel-art panel background, while every
 * variant gets the same padding and spacing around the caller's content.
 */
package com.dordavex.ui.gamekit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.dordavex.R

@Composable
fun GamePanel(
    modifier: Modifier = Modifier,
    variant: GamePanelVariant = GamePanelVariant.Default,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Only Transparent yields null here, because Warning and Danger resolve to the same drawable
    // as the else branch.
    val backgroundRes = when (variant) {
        GamePanelVariant.Transparent -> null
        GamePanelVariant.Warning,
        GamePanelVariant.Danger,
        -> R.drawable.ui_panel_dark

        else -> R.drawable.ui_panel_dark
    }

    // Padding comes after the background in the chain, so the asset fills the padded area. A null
    // resource adds an empty Modifier and leaves the chain unchanged.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .drawBehind {
                // On a 400 px wide panel, the glow is centred at (72, 0) on the top edge with a
                // radius of 340 px.
                if (variant != GamePanelVariant.Transparent) {
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                DordaVexColors.blue500.copy(alpha = 0.10f),
                                Color.Transparent,
                            ),
                            center = Offset(x = size.width * 0.18f, y = 0f),
                            radius = size.width * 0.85f,
                        ),
                    )
                }
            }
            .then(backgroundRes?.let { Modifier.pixelAssetBackground(it) } ?: Modifier)
            .padding(
                horizontal = DordaVexSpacing.section,
                vertical = DordaVexSpacing.xxl,
            ),
        verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.lg),
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}
