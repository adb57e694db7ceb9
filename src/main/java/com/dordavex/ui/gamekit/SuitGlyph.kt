package com.dordavex.ui.gamekit

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordavex.R
import com.dordavex.engine.Card
import com.dordavex.engine.Suit

// ────────────────────────────────────────────────────────────────────
// SuitGlyph — themed coloured suit symbol
//
// Use when you need a single suit symbol rendered at text-size (scoreboard rows, modal
// header, dropdowns). Colour is derived from the suit so we never accidentally render a
// red diamond as black.
// ────────────────────────────────────────────────────────────────────

/**
 * Render a single suit symbol. Colour adapts to suit × onDark.
 *
 * @param suit the suit symbol
 * @param onDark true → red/white-friendly palette; false → cream-card palette
 * @param sizeSp text size in sp
 */
@Composable
fun SuitGlyph(
    suit: Suit,
    modifier: Modifier = Modifier,
    onDark: Boolean = true,
    sizeSp: Int = 28,
) {
    // Hearts and diamonds take the red palette; every other suit takes the black one.
    val isRed = suit == Suit.HEARTS || suit == Suit.DIAMONDS
    // Red cases are tested first, so the bare onDark branch is reached only by black suits.
    val tint = when {
        isRed && onDark  -> DordaVexColors.red400
        isRed && !onDark -> DordaVexColors.cardInkRed
        onDark           -> DordaVexColors.fg1
        else             -> DordaVexColors.cardInkBlack
    }
    Text(
        text = suit.symbol,
        modifier = modifier,
        color = tint,
        fontSize = sizeSp.sp,
        fontWeight = FontWeight.Black,
    )
}

// ────────────────────────────────────────────────────────────────────
// SuitButton — labelled trump-picker button
//
// States:
//   default   — default button background
//   selected  — selected button background
//   disabled  — disabled button background at 42% opacity
// ────────────────────────────────────────────────────────────────────

/**
 * Trump-picker button with a large suit symbol and a count badge.
 *
 * @param suit which suit this button represents
 * @param count number of cards of this suit in the caller's hand (drives the badge)
 * @param selected whether this suit is the currently chosen trump
 * @param enabled whether tapping is allowed
 * @param onClick fires only when [enabled] is true
 */
@Composable
fun SuitButton(
    suit: Suit,
    count: Int,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Disabled is checked first, so a suit that is both selected and disabled shows the disabled
    // background, not the selected one.
    val backgroundRes = when {
        !enabled -> R.drawable.ui_suit_button_disabled
        selected -> R.drawable.ui_suit_button_selected
        else -> R.drawable.ui_suit_button_default
    }
    // The sound is gated on the same flag as the click, so a disabled button stays silent.
    val playUiClick = rememberUiClickSound(enabled = enabled)

    // Alpha sits on the outer Box, so the count badge fades to 42% with the button when disabled.
    Box(
        modifier = modifier.alpha(if (enabled) 1f else 0.42f),
    ) {
        // Remembered so the same interaction source survives recomposition; with indication null
        // there is no ripple, and state is shown only by the background asset.
        val interactionSource = remember { MutableInteractionSource() }
        // Clickable comes before padding, so the padded area is tappable too; the minimum height
        // keeps the whole button at least touch size.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .sizeIn(minHeight = DordaVexSpacing.touch)
                .pixelAssetBackground(backgroundRes)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = enabled,
                    onClick = {
                        playUiClick()
                        onClick()
                    },
                )
                .padding(horizontal = DordaVexSpacing.xxl, vertical = DordaVexSpacing.lg),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Uses the default on-dark palette, matching the button assets.
            SuitGlyph(
                suit = suit,
                sizeSp = 34,
            )
        }

        // Count badge, anchored near the top-right corner.
        SuitCountBadge(
            count = count,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = (-DordaVexSpacing.xs), y = DordaVexSpacing.xs),
        )
    }
}

/**
 * Circular count badge anchored to the top-right corner of a [SuitButton].
 */
@Composable
private fun SuitCountBadge(
    count: Int,
    modifier: Modifier = Modifier,
) {
    // Minimum 22 dp keeps a single digit round; wider counts stretch the shape horizontally. Zero
    // is still drawn as "0".
    Box(
        modifier = modifier
            .sizeIn(minWidth = 22.dp, minHeight = 22.dp)
            .background(DordaVexColors.gold400, CircleShape)
            .border(1.dp, DordaVexColors.navy900, CircleShape)
            .padding(horizontal = 5.dp, vertical = 2.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = count.toString(),
            color = DordaVexColors.navy900,
            fontSize = 13.sp,
            fontWeight = FontWeight.Black,
        )
    }
}

// ────────────────────────────────────────────────────────────────────
// SuitLeading — coloured suit glyph at the start of a list row
//
// The glyph is laid out by [RowScope] so the parent's Row controls alignment.
//
// Wrap [SuitGlyph] so callers don't need to duplicate the suit→colour resolution dance.
// ────────────────────────────────────────────────────────────────────

/**
 * Coloured suit glyph at the start of a [RowScope] row, at 24 sp with the on-dark palette.
 *
 * @param suit the suit symbol
 */
@Composable
fun RowScope.SuitLeading(suit: Suit) {
    // The RowScope receiver only limits where this can be called; the glyph applies no Row
    // modifiers itself.
    SuitGlyph(suit = suit, sizeSp = 24)
}

// ────────────────────────────────────────────────────────────────────
// SuitTray — the suit picker row
//
// Lays out a fixed `Row` with `weight(1f)`-equal buttons. Reads which suits are
// currently allowed from the supplied set and renders disabled suits as translucent
// variants.
// ────────────────────────────────────────────────────────────────────

/**
 * Render a row of [SuitButton]s, one per suit, with equal-weighted slots.
 *
 * @param cards the caller's hand — used to drive per-suit count badges
 * @param selectedSuit the currently picked trump
 * @param enabledSuits suits the caller is allowed to declare right now
 * @param onSuitSelected fires with the picked suit; only called when enabled
 */
@Composable
fun SuitTray(
    cards: List<Card>,
    selectedSuit: Suit,
    enabledSuits: Set<Suit>,
    onSuitSelected: (Suit) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Button order follows Suit.entries. An empty hand gives every badge 0, and a selected
        // suit missing from enabledSuits renders as disabled.
        Suit.entries.forEach { suit ->
            SuitButton(
                suit = suit,
                count = cards.count { it.suit == suit },
                selected = selectedSuit == suit,
                enabled = suit in enabledSuits,
                onClick = { onSuitSelected(suit) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}
