/*
 * Renders the bidding step: it derives three quick counts from the hand, shows them with optional
 * context text and the hand inspector, then offers one chip per bid value in a horizontally
 * scrolling strip. BiddingPanel builds the bid list from the settings and passes it to
 * BidPanelScrollStrip. The strip enables each chip by membership in allowedBids and reports a
 * tapped value through onBid. BidPanelScrollCue draws the fading arrow overlays that sit over both
 * ends of the strip.
 */
package com.dordavex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordavex.engine.Card
import com.dordavex.engine.GameSettings
import com.dordavex.engine.Rank
import com.dordavex.engine.Suit
import com.dordavex.ui.gamekit.GameChip
import com.dordavex.ui.gamekit.GameChipTone
import com.dordavex.ui.gamekit.GamePanel
import com.dordavex.ui.gamekit.GamePanelVariant
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexRadius
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType

@Composable
fun BiddingPanel(
    hand: List<Card>,
    settings: GameSettings,
    allowedBids: Set<Int>,
    contextLine: String? = null,
    contextSubLine: String? = null,
    onBid: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Counts spades whose pip value is at least the Jack's, so which ranks qualify follows from
    // the pip values defined on Rank.
    val highSpades = hand.count { it.suit == Suit.SPADES && it.rank.pip >= Rank.JACK.pip }
    val aces = hand.count { it.rank == Rank.ACE }
    // A suit counts as short when the hand holds one card of it or none, so voids are included: a
    // hand with no hearts and a single club gives 2 when every other suit has at least two cards.
    val shortSuits = Suit.entries.count { suit -> hand.count { it.suit == suit } <= 1 }

    GamePanel(modifier = modifier, variant = GamePanelVariant.Elevated) {
        Column(
            verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "Place your bid",
                style = DordaVexType.titleMedium,
                fontWeight = FontWeight.Black,
                color = DordaVexColors.fg1,
            )
            // isNullOrBlank hides the line for null, empty or whitespace-only text, so callers can
            // pass either to omit it; the sub-line below follows the same rule.
            if (!contextLine.isNullOrBlank()) {
                Text(
                    contextLine,
                    style = DordaVexType.labelMedium,
                    fontWeight = FontWeight.Bold,
                    color = DordaVexColors.blue300,
                )
            }
            if (!contextSubLine.isNullOrBlank()) {
                Text(
                    contextSubLine,
                    style = DordaVexType.bodySmall,
                    color = DordaVexColors.fg2,
                )
            }
            BiddingHandInspector(
                hand = hand,
                modifier = Modifier.fillMaxWidth(),
            )
            // These counts are recomputed from the hand on each recomposition and are shown only
            // as text; they play no part in which bids are enabled.
            Text(
                "Helper: high spades $highSpades, aces $aces, short suits $shortSuits",
                style = DordaVexType.bodySmall,
                color = DordaVexColors.fg2,
            )
            // Nil (0) comes first when enabled, followed by bids 1 through 13
            val bids = buildList {
                // This list fixes only which chips appear; allowedBids decides which are tappable.
                // A value missing here, such as 0 when nil is off, is never shown even if
                // allowedBids contains it.
                if (settings.nilEnabled) add(0)
                addAll(1..13)
            }
            BidPanelScrollStrip(
                bids = bids,
                allowedBids = allowedBids,
                onBid = onBid,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun BidPanelScrollStrip(
    bids: List<Int>,
    allowedBids: Set<Int>,
    onBid: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered state keeps the scroll offset across recompositions, so the row stays where it is
    // when allowedBids or the hand changes.
    val scrollState = rememberScrollState()
    Box(modifier = modifier) {
        // The wide horizontal padding leaves room at both ends, so the first and last chips can
        // scroll clear of the cue overlays drawn on top of the row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(DordaVexRadius.lg))
                .background(DordaVexColors.navy950.copy(alpha = 0.42f))
                .horizontalScroll(scrollState)
                .padding(horizontal = DordaVexSpacing.xxl, vertical = DordaVexSpacing.sm),
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            bids.forEach { value ->
                val isNil = value == 0
                // A bid not in allowedBids is still drawn, only disabled, so the strip keeps the
                // same set of chips from turn to turn.
                val enabled = allowedBids.contains(value)
                GameChip(
                    label = if (isNil) "Nil" else "$value",
                    selected = false,
                    enabled = enabled,
                    tone = if (isNil) GameChipTone.Red else GameChipTone.Blue,
                    onClick = { onBid(value) },
                    modifier = Modifier.sizeIn(minWidth = 58.dp),
                )
            }
        }
        // Both cues come after the Row inside the Box, so they draw over it. Each gradient runs
        // from solid navy at its outer edge to transparent toward the centre, fading the chips
        // beneath it. They are not tied to scrollState and show at both ends whatever the scroll
        // position.
        BidPanelScrollCue(
            symbol = "‹",
            brush = Brush.horizontalGradient(
                listOf(
                    DordaVexColors.navy900,
                    DordaVexColors.navy900.copy(alpha = 0f),
                ),
            ),
            modifier = Modifier.align(Alignment.CenterStart),
        )
        BidPanelScrollCue(
            symbol = "›",
            brush = Brush.horizontalGradient(
                listOf(
                    DordaVexColors.navy900.copy(alpha = 0f),
                    DordaVexColors.navy900,
                ),
            ),
            modifier = Modifier.align(Alignment.CenterEnd),
        )
    }
}

@Composable
private fun BidPanelScrollCue(
    symbol: String,
    brush: Brush,
    modifier: Modifier = Modifier,
) {
    // The cue has a fixed size and no click or pointer handling of its own; it serves only as a
    // visual hint that the row scrolls.
    Box(
        modifier = modifier
            .height(58.dp)
            .width(34.dp)
            .background(brush),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            symbol,
            style = DordaVexType.titleMedium,
            fontWeight = FontWeight.Black,
            color = DordaVexColors.gold400,
        )
    }
}
