/*
 * Draws a Compose modal that fades, scales and slides in over a full-screen scrim, then stacks a
 * tinted header, a light body panel and a column of action buttons inside one card. The dialog
 * variant drives all per-variant styling through four private lookups: tone color, fallback glyph,
 * header drawable and badge drawable. When accentTint is given, it replaces the tone color and is
 * also passed as the tint for the header and badge drawables. A tap on the scrim calls
 * onDismissRequest if one is supplied, while taps on the card are absorbed. ComingSoonDialog is a
 * preset that routes one callback to both the button and the scrim.
 */
package com.dordavex.ui.gamekit

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dordavex.R

/**
 * Shared modal presentation used for confirmations and alerts.
 */
@Composable
fun GameDialog(
    visible: Boolean,
    title: String,
    message: String,
    variant: GameDialogVariant,
    primaryActionLabel: String,
    onPrimaryAction: () -> Unit,
    modifier: Modifier = Modifier,
    secondaryActionLabel: String? = null,
    onSecondaryAction: (() -> Unit)? = null,
    onDismissRequest: (() -> Unit)? = null,
    primaryActionEnabled: Boolean = true,
    showIcon: Boolean = true,
    icon: (@Composable BoxScope.() -> Unit)? = null,
    accentTint: Color? = null,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // The enter and exit transitions each combine three effects, and the slide lambda receives the
    // full content height: with an 800 px tall scrim the dialog starts 100 px low and leaves by
    // the same amount. Once the exit finishes, nothing is composed, so the scrim stops catching
    // taps.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn() + scaleIn(initialScale = GameMotion.ModalScale) + slideInVertically(initialOffsetY = { it / 8 }),
        exit = fadeOut() + scaleOut(targetScale = GameMotion.ModalScale) + slideOutVertically(targetOffsetY = { it / 8 }),
    ) {
        // Because indication is null, the scrim shows no ripple, and remember keeps this source
        // stable across recompositions.
        val scrimInteractionSource = remember { MutableInteractionSource() }
        // The clickable comes before the padding, so the padded margin around the card also
        // dismisses. With a null onDismissRequest the tap still lands here and does nothing, which
        // blocks the screen underneath.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(DordaVexColors.scrim)
                .clickable(
                    interactionSource = scrimInteractionSource,
                    indication = null,
                    onClick = { onDismissRequest?.invoke() },
                )
                .padding(DordaVexSpacing.screen),
            contentAlignment = Alignment.Center,
        ) {
            // The tone is used only to color the default glyph.
            val tone = accentTint ?: dialogTone(variant)
            val cardInteractionSource = remember { MutableInteractionSource() }
            // The caller's modifier is applied to this card, not to the scrim. The card always
            // uses the red panel drawable, whatever the variant.
            Column(
                modifier = modifier
                    .fillMaxWidth()
                    // Swallows taps so they don't reach the dismissing scrim.
                    .clickable(
                        interactionSource = cardInteractionSource,
                        indication = null,
                        onClick = {},
                    )
                    .pixelAssetBackground(R.drawable.ui_panel_dialog_red)
                    .padding(DordaVexSpacing.lg),
                verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.lg),
                horizontalAlignment = Alignment.Start,
            ) {
                // When no accentTint is given, a null tint is passed, so the header drawable is
                // drawn untinted.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .pixelAssetBackground(dialogHeaderBackground(variant), tint = accentTint)
                        .padding(vertical = DordaVexSpacing.sm),
                    contentAlignment = Alignment.Center,
                ) {
                    // Kotlin's uppercase() is locale-invariant, so titles render the same on every
                    // device locale.
                    Text(
                        text = title.uppercase(),
                        style = DordaVexType.headlineSmall,
                        color = Color.White,
                        fontWeight = FontWeight.Black,
                    )
                }

                // The badge, message and caller content are placed here in that order, each
                // separated by the lg spacing.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .pixelAssetBackground(R.drawable.ui_panel_light)
                        .padding(horizontal = DordaVexSpacing.section, vertical = DordaVexSpacing.xxl),
                    verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.lg),
                    horizontalAlignment = Alignment.Start,
                ) {
            // The badge is a fixed 72 dp square centered in the panel. Setting showIcon to false
            // removes it, along with any custom icon.
            if (showIcon) {
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .size(72.dp)
                        .pixelAssetBackground(dialogToneBadge(variant), tint = accentTint),
                    contentAlignment = Alignment.Center,
                ) {
                    // A caller-supplied icon replaces the glyph entirely and runs in BoxScope, so
                    // it can align itself inside the badge.
                    if (icon != null) {
                        icon()
                    } else {
                        Text(
                            text = defaultIcon(variant),
                            style = DordaVexType.headlineSmall,
                            color = tone,
                            fontWeight = FontWeight.Black,
                        )
                    }
                }
            }

            // Empty or whitespace-only messages are skipped, so spacedBy leaves no gap where the
            // text would have been.
            if (message.isNotBlank()) {
                Text(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    text = message,
                    style = DordaVexType.bodyMedium,
                    color = Color(0xFF142033),
                )
            }

                    // Caller content runs last and in ColumnScope, so it inherits the panel's
                    // spacing and start alignment.
                    content()
                }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = DordaVexSpacing.md, vertical = DordaVexSpacing.sm),
                    verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The secondary button appears only when both its label and its callback are
                    // non-null, and it sits above the primary button.
                    if (secondaryActionLabel != null && onSecondaryAction != null) {
                        GameButton(
                            label = secondaryActionLabel,
                            onClick = onSecondaryAction,
                            variant = GameButtonVariant.Ghost,
                            fullWidth = true,
                        )
                    }
                    // The primary button is always shown. Warning and Info fall through to the
                    // Primary style, while the other three variants get their own button style.
                    GameButton(
                        label = primaryActionLabel,
                        onClick = onPrimaryAction,
                        enabled = primaryActionEnabled,
                        fullWidth = true,
                        variant = when (variant) {
                            GameDialogVariant.Failure -> GameButtonVariant.Danger
                            GameDialogVariant.Victory -> GameButtonVariant.Gold
                            GameDialogVariant.Success -> GameButtonVariant.Success
                            else -> GameButtonVariant.Primary
                        },
                    )
                }
            }
        }
    }
}

/**
 * Informational dialog for features that are not available yet; both the button
 * and a tap on the scrim dismiss it.
 */
@Composable
fun ComingSoonDialog(
    visible: Boolean,
    title: String,
    message: String,
    onDismiss: () -> Unit,
) {
    // Because the secondary label is left null, only the single button is rendered.
    GameDialog(
        visible = visible,
        title = title,
        message = message,
        variant = GameDialogVariant.Info,
        primaryActionLabel = "Got It",
        onPrimaryAction = onDismiss,
        onDismissRequest = onDismiss,
    )
}

/**
 * This when expression has no else branch, so adding a variant to GameDialogVariant requires a new
 * branch here and in the three lookups below. It is consulted only when accentTint is null.
 */
private fun dialogTone(variant: GameDialogVariant): Color = when (variant) {
    GameDialogVariant.Failure -> DordaVexColors.red500
    GameDialogVariant.Victory -> DordaVexColors.gold400
    GameDialogVariant.Success -> DordaVexColors.made
    GameDialogVariant.Warning -> DordaVexColors.warning
    GameDialogVariant.Info -> DordaVexColors.blue300
}

/**
 * Failure and Warning share the same glyph and differ only in tone color and drawables.
 */
private fun defaultIcon(variant: GameDialogVariant): String = when (variant) {
    GameDialogVariant.Failure -> "!"
    GameDialogVariant.Victory -> "★"
    GameDialogVariant.Success -> "✓"
    GameDialogVariant.Warning -> "!"
    GameDialogVariant.Info -> "♠"
}

/**
 * The returned drawable resource ID is passed to pixelAssetBackground along with accentTint.
 */
private fun dialogHeaderBackground(variant: GameDialogVariant): Int = when (variant) {
    GameDialogVariant.Failure -> R.drawable.ui_header_red
    GameDialogVariant.Victory -> R.drawable.ui_header_gold
    GameDialogVariant.Success -> R.drawable.ui_header_green
    GameDialogVariant.Warning -> R.drawable.ui_header_orange
    GameDialogVariant.Info -> R.drawable.ui_header_blue
}

/**
 * The badge drawable is chosen by variant even when a custom icon is supplied.
 */
private fun dialogToneBadge(variant: GameDialogVariant): Int = when (variant) {
    GameDialogVariant.Failure -> R.drawable.ui_tone_badge_failure
    GameDialogVariant.Victory -> R.drawable.ui_tone_badge_victory
    GameDialogVariant.Success -> R.drawable.ui_tone_badge_success
    GameDialogVariant.Warning -> R.drawable.ui_tone_badge_warning
    GameDialogVariant.Info -> R.drawable.ui_tone_badge_info
}
