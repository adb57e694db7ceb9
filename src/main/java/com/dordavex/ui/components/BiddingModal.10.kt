package com.dordavex.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.dordavex.R
import com.dordavex.ui.gamekit.GameMotion
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType
import com.dordavex.ui.gamekit.pixelAssetBackground
import com.dordavex.ui.gamekit.rememberUiClickSound
import java.util.Locale

// Matte-styled bid controls: a tile and an action button, each drawing a pressed-scale
// animation, a pixel background, a click sound and a centred uppercase label.
@Composable
private fun MatteBidTile(
    label: String,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // With indication set to null the ripple is off, so this shrink is the only visual press
    // feedback, and it only runs while the tile is enabled.
    val scale by animateFloatAsState(if (pressed && enabled) 0.97f else 1f, GameMotion.press, label = "matteBidTileScale")
    val playClickSound = rememberUiClickSound(enabled)

    Box(
        modifier = modifier
            .height(46.dp)
            .scale(scale)
            .alpha(if (!enabled) 0.62f else 1f)
            .pixelAssetBackground(
                when {
                    // Disabled is checked before selected, so a selected but disabled tile shows
                    // the disabled art.
                    !enabled -> R.drawable.ui_bid_tile_disabled_matte
                    selected -> R.drawable.ui_bid_tile_selected_matte
                    else -> R.drawable.ui_bid_tile_matte
                }
            )
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = enabled,
                onClick = {
                    playClickSound()
                    onClick()
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // uppercase() is locale-invariant, so labels come out the same on every device language.
        Text(
            text = label.uppercase(),
            style = DordaVexType.labelMedium,
            fontWeight = FontWeight.Black,
            color = if (enabled) DordaVexColors.fg1 else DordaVexColors.fg2,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }
}

@Composable
private fun MatteBidAction(
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val scale by animateFloatAsState(if (pressed && enabled) 0.97f else 1f, GameMotion.press, label = "matteBidActionScale")
    val playClickSound = rememberUiClickSound(enabled)

    // Padding comes after clickable and the background, so it only insets the label; the full 60dp
    // box stays tappable and painted.
    Box(
        modifier = modifier
            .height(60.dp)
            .scale(scale)
            .alpha(if (!enabled) 0.76f else 1f)
            .pixelAssetBackground(if (enabled) R.drawable.ui_bid_action_active_matte else R.drawable.ui_bid_action_disabled_matte)
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = enabled,
                onClick = {
                    playClickSound()
                    onClick()
                }
            )
            .padding(horizontal = DordaVexSpacing.xxl),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label.uppercase(),
            style = DordaVexType.labelMedium,
            fontWeight = FontWeight.Bold,
            color = if (enabled) DordaVexColors.fg1 else DordaVexColors.fg2,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Rounded button whose fill, border and text colour come from the variant; only PRIMARY draws no
 * border.
 */
@Composable
private fun GameButton(
    text: String,
    variant: ButtonVariant,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.98f else 1f,
        animationSpec = GameMotion.press,
        label = "buttonScale"
    )

    val backgroundColor = when (variant) {
        ButtonVariant.PRIMARY -> DordaVexColors.primary.base
        ButtonVariant.SECONDARY -> DordaVexColors.bgSunken
        ButtonVariant.SUCCESS -> DordaVexColors.success.base
        ButtonVariant.DANGER -> DordaVexColors.danger.base
    }

    val borderColor = when (variant) {
        ButtonVariant.PRIMARY -> Color.Transparent
        else -> DordaVexColors.borderRim
    }

    val rippleColor = when (variant) {
        ButtonVariant.PRIMARY -> DordaVexColors.white10
        ButtonVariant.SECONDARY -> Color.Black.copy(alpha = 0.20f)
        ButtonVariant.SUCCESS -> DordaVexColors.white10
        ButtonVariant.DANGER -> DordaVexColors.white10
    }

    val contentColor = when (variant) {
        ButtonVariant.SECONDARY -> DordaVexColors.fg1
        ButtonVariant.PRIMARY -> DordaVexColors.fgOnPrimary
        ButtonVariant.SUCCESS -> DordaVexColors.fgOnPrimary
        ButtonVariant.DANGER -> DordaVexColors.fgOnPrimary
    }
    val playClickSound = rememberUiClickSound(enabled)

    // Single centred label, clipped with an ellipsis when the row is tight.
    Box(
        modifier = modifier
            .height(DordaVexSpacing.touchTarget)
            .scale(scale)
            .alpha(if (enabled) 1f else 0.45f)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .then(
                if (variant != ButtonVariant.PRIMARY) {
                    // The border uses the same 8dp shape as the clip, so the rim follows the
                    // rounded corners.
                    Modifier.border(
                        width = 1.dp,
                        brush = DordaVexColors.rimGradient,
                        shape = RoundedCornerShape(8.dp)
                    )
                } else Modifier
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = {
                    playClickSound()
                    onClick()
                }
            )
    ) {
        // The text fills the box width so that TextAlign.Center centres it horizontally, because
        // the Box sets no contentAlignment.
        Text(
            text = text,
            color = contentColor,
            style = DordaVexType.labelLarge,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = DordaVexSpacing.xs)
        )
    }
}

/**
 * The background and content colour `when`s list every variant with no else, so a new variant will
 * not compile until both handle it. The border `when` falls into else without any error.
 */
private enum class ButtonVariant {
    PRIMARY, SECONDARY, SUCCESS, DANGER
}

/**
 * Score text shows no decimals for whole values, one decimal when the value passes the tenths
 * test, and two otherwise.
 */
private fun formatScoreNotation(value: Double): String {
    return when {
        // Whole values drop the fraction entirely, so 3.0 prints as "3".
        value.rem(1.0) == 0.0 -> value.toInt().toString()
        // Locale.ROOT keeps '.' as the decimal separator whatever the device locale is, so 2.25
        // always prints as "2.25" and never as "2,25".
        value.rem(0.1).isZero() -> String.format(Locale.ROOT, "%.1f", value)
        else -> String.format(Locale.ROOT, "%.2f", value)
    }
}

/**
 * Floating-point remainders are rarely exactly 0, so anything within 1e-9 of zero counts as zero.
 */
private fun Double.isZero(): Boolean = kotlin.math.abs(this) < 1.0e-9
