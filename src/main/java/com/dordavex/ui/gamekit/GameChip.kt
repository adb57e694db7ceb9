/*
 * Draws pill-shaped labels over drawable backgrounds chosen by GameChipTone. GameChip is the
 * tappable form and GameBadge is the static form, and both get their drawable from chipBackground.
 * toneColor gives a plain colour for the same tones. GameChip remembers one interaction source, so
 * the press state that drives its scale animation is the same one its clickable reports into.
 */
package com.dordavex.ui.gamekit

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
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
fun GameChip(
    label: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    enabled: Boolean = true,
    tone: GameChipTone = GameChipTone.Neutral,
    onClick: (() -> Unit)? = null,
    leading: (@Composable () -> Unit)? = null,
    tintWhenUnselected: Boolean = false
) {
    // This is remembered so it survives recomposition. Only the clickable writes presses into it,
    // so a chip without onClick never reads as pressed.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val alpha = if (enabled) 1f else 0.42f
    // Selected takes priority over pressed, so a selected chip that is held still targets
    // SelectScale. A chip that is neither selected nor pressed targets 1f.
    val scale by animateFloatAsState(
        targetValue = when {
            selected -> GameMotion.SelectScale
            pressed -> GameMotion.PressScale
            else -> 1f
        },
        animationSpec = GameMotion.press,
        label = "chipScale"
    )
    // The order of cases matters. A disabled chip always shows metal, even when selected. An
    // unselected chip shows its tone only when tintWhenUnselected is set and the tone is not
    // Neutral; otherwise it shows dark, which is also what a selected Neutral chip gets.
    val background = when {
        !enabled -> R.drawable.ui_chip_metal
        selected -> chipBackground(tone)
        tintWhenUnselected && tone != GameChipTone.Neutral -> chipBackground(tone)
        else -> R.drawable.ui_chip_dark
    }

    // Scale and alpha come before the background in the chain, so the asset shrinks and fades
    // together with the content.
    Row(
        modifier = modifier
            .sizeIn(minHeight = 48.dp)
            .scale(scale)
            .alpha(alpha)
            .pixelAssetBackground(background)
            .then(
                if (onClick != null) {
                    // Setting indication to null drops the default press visual, so the scale
                    // animation is the only feedback. Passing enabled also stops taps while
                    // disabled.
                    Modifier.clickable(
                        interactionSource = interaction,
                        indication = null,
                        enabled = enabled,
                        onClick = onClick
                    )
                } else {
                    Modifier
                }
            )
            .padding(horizontal = DordaVexSpacing.xxl, vertical = DordaVexSpacing.sm),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        leading?.invoke()
        // The label is uppercased and kept to one line, cut off with an ellipsis. Start padding is
        // added only when a leading slot sits before it.
        Text(
            text = label.uppercase(),
            modifier = if (leading != null) Modifier.padding(start = DordaVexSpacing.sm) else Modifier,
            color = if (selected) Color.White else DordaVexColors.fg1,
            style = DordaVexType.labelMedium,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false
        )
    }
}

@Composable
fun GameBadge(
    label: String,
    modifier: Modifier = Modifier,
    tone: GameChipTone = GameChipTone.Blue
) {
    Box(
        modifier = modifier
            .pixelAssetBackground(chipBackground(tone))
            .padding(horizontal = DordaVexSpacing.lg, vertical = DordaVexSpacing.xs),
        contentAlignment = Alignment.Center
    ) {
        // Gold tone gets gold text, and every other tone gets the default foreground colour.
        Text(
            text = label.uppercase(),
            color = if (tone == GameChipTone.Gold) DordaVexColors.gold400 else DordaVexColors.fg1,
            style = DordaVexType.labelSmall,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false
        )
    }
}

/**
 * This maps each tone to a colour, separately from the drawable that chipBackground picks for the
 * same tone.
 */
fun toneColor(tone: GameChipTone): Color = when (tone) {
    GameChipTone.Neutral -> DordaVexColors.blue300
    GameChipTone.Blue -> DordaVexColors.blue500
    GameChipTone.Gold -> DordaVexColors.gold400
    GameChipTone.Green -> DordaVexColors.made
    GameChipTone.Red -> DordaVexColors.red500
}

/**
 * This returns a drawable resource id. The when covers every case of the enum, so adding a tone
 * requires adding a branch here.
 */
private fun chipBackground(tone: GameChipTone): Int = when (tone) {
    GameChipTone.Neutral -> R.drawable.ui_chip_dark
    GameChipTone.Blue -> R.drawable.ui_chip_blue
    GameChipTone.Gold -> R.drawable.ui_chip_gold
    GameChipTone.Green -> R.drawable.ui_chip_green
    GameChipTone.Red -> R.drawable.ui_chip_red
}
