/*
 * Draws a square icon button whose background image and glow color come from the chosen variant.
 * One interaction source feeds the press state into an animated scale and is also handed to
 * clickable, so the shrink follows the real touch. A disabled button is dimmed, does not shrink
 * and ignores clicks, and a click plays the UI sound before the caller's handler runs.
 */
package com.dordavex.ui.gamekit

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dordavex.R

@Composable
fun GameIconButton(
    onClick: () -> Unit,
    contentDescription: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    variant: GameIconButtonVariant = GameIconButtonVariant.Secondary,
    size: Dp = DordaVexSpacing.touch,
    icon: @Composable BoxScope.() -> Unit,
) {
    // Remembered so the same source survives recomposition: clickable reports presses into it, and
    // the pressed state below reads them back.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Eases between full size and the press scale, and a disabled button stays at 1f even if a
    // press is reported.
    val scale by animateFloatAsState(
        if (pressed && enabled) GameMotion.PressScale else 1f,
        animationSpec = GameMotion.press,
        label = "gameIconButtonScale",
    )
    val colors = iconButtonColors(variant)
    val shape = RoundedCornerShape(DordaVexRadius.control)
    val playClickSound = rememberUiClickSound(enabled = enabled)
    // Clickable comes after size, so the touch area is the full button. With indication null, the
    // scale animation is the only visual press feedback.
    val buttonModifier = modifier
            .size(size)
            .scale(scale)
            .alpha(if (enabled) 1f else 0.48f)
            .shadow(
                elevation = 10.dp,
                shape = shape,
                ambientColor = colors.glow,
                spotColor = colors.glow,
            )
            .pixelAssetBackground(colors.backgroundRes)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = {
                    playClickSound()
                    onClick()
                },
            )
            .semantics {
                // Labels the node for accessibility services with the caller's text, since the
                // icon slot adds no description of its own.
                this.contentDescription = contentDescription
            }
    Box(
        modifier = buttonModifier,
        contentAlignment = Alignment.Center,
    ) {
        icon()
    }
}

/**
 * Pairs a drawable resource id for the background with the color used for both the ambient and
 * spot shadow.
 */
private data class GameIconButtonColors(
    val backgroundRes: Int,
    val glow: Color,
)

/**
 * The when is exhaustive over the enum, so a new variant will not compile until it gets a mapping
 * here.
 */
private fun iconButtonColors(variant: GameIconButtonVariant): GameIconButtonColors =
    when (variant) {
        GameIconButtonVariant.Secondary -> GameIconButtonColors(
            backgroundRes = R.drawable.ui_icon_button_blue,
            glow = DordaVexColors.blue500.copy(alpha = 0.34f),
        )
        GameIconButtonVariant.Gold -> GameIconButtonColors(
            backgroundRes = R.drawable.ui_icon_button_gold,
            glow = DordaVexColors.gold400.copy(alpha = 0.30f),
        )
        GameIconButtonVariant.Danger -> GameIconButtonColors(
            backgroundRes = R.drawable.ui_icon_button_red,
            glow = DordaVexColors.red500.copy(alpha = 0.30f),
        )
    }
