/*
 * Draws a tappable game-style button: a centered row with an optional leading slot and an
 * uppercased, single-line label over a pixel-art drawable background. One MutableInteractionSource
 * feeds both the clickable and the pressed-state collector, so holding the button animates its
 * scale while it is enabled. buttonColors turns the variant and enabled flag into a background
 * drawable and text color. A disabled button, or the Disabled variant, gets the dark drawable and
 * muted text. Each click plays the UI click sound before calling onClick.
 */
package com.dordavex.ui.gamekit

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dordavex.R

@Composable
fun GameButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: GameButtonVariant = GameButtonVariant.Primary,
    enabled: Boolean = true,
    fullWidth: Boolean = false,
    compact: Boolean = false,
    leading: (@Composable RowScope.() -> Unit)? = null,
) {
    // Remembered so the same source survives recomposition; passing it to clickable below is what
    // makes pressed change.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Targets GameMotion.PressScale while held and 1f otherwise, so a disabled button never
    // shrinks even if a press is reported.
    val scale by animateFloatAsState(
        targetValue = if (pressed && enabled) GameMotion.PressScale else 1f,
        animationSpec = GameMotion.press,
        label = "gameButtonScale",
    )
    // enabled = false overrides the variant, for example Gold with enabled = false yields
    // ui_button_dark and the muted text color.
    val styleSpec = buttonColors(variant, enabled)
    val buttonHeight = if (compact) 56.dp else 68.dp

    val fullWidthModifier = if (fullWidth) Modifier.fillMaxWidth() else Modifier
    val playClickSound = rememberUiClickSound(enabled)
    // Keyed on both the sound callback and onClick, so a new onClick lambda rebuilds the wrapper
    // instead of calling a stale one.
    val clickButton = remember(playClickSound, onClick) {
        {
            playClickSound()
            onClick()
        }
    }

    // sizeIn comes before height, so the fixed 56 or 68 dp height is raised to at least
    // DordaVexSpacing.touch. Putting height first would drop that minimum.
    Row(
        modifier = modifier
            .then(fullWidthModifier)
            .sizeIn(minHeight = DordaVexSpacing.touch)
            .height(buttonHeight)
            .scale(scale)
            .alpha(if (enabled) 1f else 0.76f)
            .pixelAssetBackground(styleSpec.backgroundRes)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = clickButton,
            )
            .padding(horizontal = if (compact) DordaVexSpacing.xxl else DordaVexSpacing.section),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The slot is drawn in the row scope before the label, and the label gets start padding
        // only when a slot exists.
        leading?.invoke(this)
        Text(
            text = label.uppercase(),
            modifier = if (leading != null) Modifier.padding(start = DordaVexSpacing.md) else Modifier,
            color = styleSpec.content,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = if (compact) DordaVexType.labelMedium else DordaVexType.titleSmall,
        )
    }
}

/**
 * Maps a variant and enabled flag to the background drawable and content color used by GameButton.
 */
private fun buttonColors(
    variant: GameButtonVariant,
    enabled: Boolean,
): ButtonColors {
    // Both disabled paths share one look, which lets the when below treat Disabled as unreachable.
    if (!enabled || variant == GameButtonVariant.Disabled) {
        return ButtonColors(
            backgroundRes = R.drawable.ui_button_dark,
            content = Color(0xFFB9C6D8),
        )
    }
    return when (variant) {
        GameButtonVariant.Primary -> ButtonColors(
            backgroundRes = R.drawable.ui_button_red,
            content = Color.White,
        )
        GameButtonVariant.Secondary -> ButtonColors(
            backgroundRes = R.drawable.ui_button_blue,
            content = Color.White,
        )
        GameButtonVariant.Ghost -> ButtonColors(
            backgroundRes = R.drawable.ui_button_dark,
            content = DordaVexColors.fg1,
        )
        // Danger uses the same drawable and text color as Primary.
        GameButtonVariant.Danger -> ButtonColors(
            backgroundRes = R.drawable.ui_button_red,
            content = Color.White,
        )
        GameButtonVariant.Success -> ButtonColors(
            backgroundRes = R.drawable.ui_button_green,
            content = Color(0xFFEAFFF0),
        )
        GameButtonVariant.Gold -> ButtonColors(
            backgroundRes = R.drawable.ui_button_gold,
            content = Color(0xFF241A05),
        )
        // Never reached, because the early return above handles Disabled; the branch keeps the
        // when exhaustive over the enum.
        GameButtonVariant.Disabled -> error("Handled above")
    }
}
