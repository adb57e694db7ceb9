/*
 * Shows a hand during bidding one suit at a time: a row of four per-suit count controls, then a
 * header with the selected suit's glyph and name, then that suit's cards from highest to lowest
 * pip. The selection is kept as a suit name in saveable state keyed to the hand's contents, so it
 * survives recreation but resets whenever the hand changes. When the hand changes, the selection
 * starts at spades, or at the longest suit if no spades are held. The matteControls flag chooses
 * between the private matte chip and SuitButton, and both get the same selection and enable rules.
 */
package com.dordavex.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.dordavex.R
import com.dordavex.engine.Card
import com.dordavex.engine.Suit
import com.dordavex.ui.gamekit.PlayingCardView
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType
import com.dordavex.ui.gamekit.SuitButton
import com.dordavex.ui.gamekit.SuitGlyph
import com.dordavex.ui.gamekit.pixelAssetBackground
import com.dordavex.ui.gamekit.rememberUiClickSound

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BiddingHandInspector(
    hand: List<Card>,
    onLight: Boolean = false,
    showTitle: Boolean = true,
    matteControls: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The key joins every card's suit name and pip in hand order. A card added, removed or
    // reordered gives a new key, so rememberSaveable drops the old choice and runs
    // defaultSuitForBidding again.
    val handKey = hand.joinToString("|") { "${it.suit.name}:${it.rank.pip}" }
    // The choice is held as a String, which the default saver can store.
    var selectedSuitName by rememberSaveable(handKey) {
        mutableStateOf(defaultSuitForBidding(hand).name)
    }
    // A stored name that matches no Suit entry falls back to the computed default rather than
    // failing.
    val selectedSuit = Suit.entries.firstOrNull { it.name == selectedSuitName } ?: defaultSuitForBidding(hand)

    // Every suit gets an entry, empty ones included, so the getValue calls below cannot throw.
    val cardsBySuit = Suit.entries.associateWith { suit ->
        hand.asSequence().filter { it.suit == suit }.sortedByDescending { it.rank.pip }.toList()
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
        modifier = modifier.fillMaxWidth(),
    ) {
        val titleColor = if (onLight) DordaVexColors.cardInkBlack else DordaVexColors.fg1
        val suitLabelColor = if (onLight) DordaVexColors.navy900 else DordaVexColors.fg2
        if (showTitle) {
            Text(
                text = "Your hand",
                style = DordaVexType.labelLarge,
                color = titleColor,
                fontWeight = FontWeight.Black,
            )
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // One equal-weight cell per suit, in Suit.entries order.
            Suit.entries.forEach { suit ->
                val count = cardsBySuit.getValue(suit).size
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // Both branches ignore clicks on empty suits, so an empty suit can never be
                    // selected by a click. The selected suit is empty only for an empty hand,
                    // which defaults to spades.
                    if (matteControls) {
                        MatteSuitCountChip(
                            suit = suit,
                            count = count,
                            selected = selectedSuit == suit,
                            enabled = count > 0,
                            onClick = { if (count > 0) selectedSuitName = suit.name },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    } else {
                        SuitButton(
                            suit = suit,
                            count = count,
                            selected = selectedSuit == suit,
                            enabled = count > 0,
                            onClick = { if (count > 0) selectedSuitName = suit.name },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
        ) {
            SuitGlyph(selectedSuit, sizeSp = 28)
            Text(
                text = selectedSuitLabel(selectedSuit),
                style = DordaVexType.labelMedium,
                color = suitLabelColor,
                fontWeight = FontWeight.Bold,
            )
        }

        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
            verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Only the selected suit's cards are drawn. An empty hand leaves this row empty. A
            // null onClick makes the cards display-only.
            cardsBySuit.getValue(selectedSuit).forEach { card ->
                PlayingCardView(
                    card = card,
                    backSide = false,
                    playable = true,
                    compact = false,
                    onClick = null,
                )
            }
        }
    }
}

@Composable
private fun MatteSuitCountChip(
    suit: Suit,
    count: Int,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // With indication set to null below, there is no ripple. The pressed or selected look comes
    // only from the drawable swap.
    val interaction = remember { MutableInteractionSource() }
    // The sound is built with the same enabled flag, so a disabled chip plays nothing.
    val playClick = rememberUiClickSound(enabled = enabled)
    // Black suits use the secondary foreground and red suits use red. The when is exhaustive over
    // Suit, so a new entry will not compile until it is handled here.
    val glyphTint = when (suit) {
        Suit.SPADES, Suit.CLUBS -> DordaVexColors.fg2
        Suit.HEARTS, Suit.DIAMONDS -> DordaVexColors.red500
    }
    // Only the background asset marks selection. Text colours depend on enabled alone.
    val asset = when {
        selected -> R.drawable.ui_bid_tile_selected_matte
        else -> R.drawable.ui_bid_suit_chip_matte
    }
    // The click sound plays before the caller's onClick runs.
    Box(
        modifier = modifier
            .height(44.dp)
            .pixelAssetBackground(asset)
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = enabled,
                onClick = {
                    playClick()
                    onClick()
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(horizontal = DordaVexSpacing.sm),
        ) {
            // A disabled chip dims its glyph to 0.45 alpha and its count to 0.55 alpha.
            Text(
                text = suitGlyphText(suit),
                style = DordaVexType.labelLarge,
                color = if (enabled) glyphTint else DordaVexColors.fg2.copy(alpha = 0.45f),
                maxLines = 1,
            )
            Text(
                text = count.toString(),
                style = DordaVexType.labelMedium,
                color = if (enabled) DordaVexColors.fg1 else DordaVexColors.fg2.copy(alpha = 0.55f),
                fontWeight = FontWeight.Black,
                maxLines = 1,
                overflow = TextOverflow.Clip,
            )
        }
    }
}

// Spades when the hand holds any, otherwise the longest suit held.
private fun defaultSuitForBidding(hand: List<Card>): Suit {
    // Counts each suit, giving empty suits a count of zero.
    val bySuitCount = Suit.entries.associateWith { suit -> hand.count { it.suit == suit } }
    return when {
        bySuitCount.getValue(Suit.SPADES) > 0 -> Suit.SPADES
        // Only held suits compete. maxByOrNull keeps the first maximum, so ties go to the earlier
        // Suit entry: with hearts 3, diamonds 3, clubs 2 and no spades, the result is whichever of
        // hearts or diamonds comes first in Suit.entries.
        Suit.entries.any { bySuitCount.getValue(it) > 0 } ->
            Suit.entries.filter { bySuitCount.getValue(it) > 0 }.maxByOrNull { bySuitCount.getValue(it) } ?: Suit.SPADES

        else -> Suit.SPADES
    }
}

/**
 * Display name shown beside the glyph in the selected-suit header.
 */
private fun selectedSuitLabel(suit: Suit): String = when (suit) {
    Suit.SPADES -> "Spades"
    Suit.HEARTS -> "Hearts"
    Suit.DIAMONDS -> "Diamonds"
    Suit.CLUBS -> "Clubs"
}

/**
 * Text glyph used by the matte chip. The non-matte path draws SuitGlyph instead.
 */
private fun suitGlyphText(suit: Suit): String = when (suit) {
    Suit.SPADES -> "♠"
    Suit.HEARTS -> "♥"
    Suit.DIAMONDS -> "♦"
    Suit.CLUBS -> "♣"
}
