/*
 * Renders a hand grouped by suit as a row of equal-width suit buttons, with the chosen suit's
 * cards opening in a wrapping flow beneath them. The caller owns all state. It passes the groups,
 * the expanded suit, the legal cards and whether play is allowed. It gets back suit taps, legal
 * card taps and a message string for refused taps. Each card holds its own animation state, keyed
 * by the card, for entry, legal lift, a horizontal shake and a red ring after a refused tap.
 */
package com.dordavex.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.zIndex
import com.dordavex.engine.Card
import com.dordavex.engine.Suit
import com.dordavex.ui.gamekit.PlayingCardView
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.SuitButton
import com.dordavex.viewmodel.SuitGroupUi

@Composable
fun SuitAccordionHand(
    groups: List<SuitGroupUi>,
    expandedSuit: Suit?,
    legalCards: List<Card>,
    canPlay: Boolean,
    onSuitTapped: (Suit) -> Unit,
    onCardTapped: (Card) -> Unit,
    onInvalidTap: (String) -> Unit,
    effectsEnabled: Boolean = true,
    reducedMotion: Boolean = false,
    modifier: Modifier = Modifier
) {
    // animateContentSize lets the column's height ease when the card area below the buttons opens
    // or closes.
    Column(modifier = modifier.fillMaxWidth().animateContentSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md), verticalAlignment = Alignment.Top) {
            groups.forEach { group ->
                // Suit has cards but none of them can be played this turn.
                val locked = canPlay && group.cards.isNotEmpty() && group.legalCount == 0
                // weight(1f) gives every suit button the same width, whatever its card count.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // Locked buttons stay enabled, since enabled only checks for cards, so a tap
                    // still reaches the locked branch and reports a message.
                    SuitGroupButton(group.suit, group.cards.size, expandedSuit == group.suit, group.cards.isNotEmpty(), locked) {
                        // The message names the suit of the first legal card, for example "Follow
                        // hearts", and falls back to "Follow suit" when the legal list is empty.
                        if (locked) onInvalidTap("Follow ${legalCards.firstOrNull()?.suit?.name?.lowercase() ?: "suit"}") else onSuitTapped(group.suit)
                    }
                }
            }
        }
        // Yields null when expandedSuit is null or no group has that suit, which hides the card
        // area.
        val expanded = groups.firstOrNull { it.suit == expandedSuit }
        AnimatedVisibility(expanded != null && expanded.cards.isNotEmpty(), enter = fadeIn() + expandVertically(), exit = fadeOut() + shrinkVertically()) {
            // The elvis keeps the call typed when expanded is null; visibility is already false in
            // that case.
            ExpandedSuitCards(expanded?.cards ?: emptyList(), legalCards, canPlay, onCardTapped, onInvalidTap, effectsEnabled, reducedMotion, Modifier.padding(top = DordaVexSpacing.lg))
        }
    }
}

@Composable
fun SuitGroupButton(suit: Suit, count: Int, selected: Boolean, enabled: Boolean, locked: Boolean, onClick: () -> Unit) {
    // The selected button grows about 4.5 percent and rises 4 pixels, since graphicsLayer
    // translation is in pixels.
    val scale by animateFloatAsState(targetValue = if (selected) 1.045f else 1f, animationSpec = tween(180, easing = FastOutSlowInEasing), label = "suitButtonScale")
    val lift by animateFloatAsState(targetValue = if (selected) -4f else 0f, animationSpec = tween(180, easing = FastOutSlowInEasing), label = "suitButtonLift")
    val groupAlpha by animateFloatAsState(targetValue = if (locked) 0.64f else 1f, animationSpec = tween(160, easing = FastOutSlowInEasing), label = "suitButtonAlpha")
    // All three animated values are applied in one graphicsLayer, so they change drawing only, not
    // layout, and neighbouring buttons never shift.
    SuitButton(suit, count, selected, enabled, onClick, Modifier.graphicsLayer { alpha = groupAlpha; scaleX = scale; scaleY = scale; translationY = lift }.fillMaxWidth().semantics { contentDescription = "${suit.name} ${if (locked) "locked" else "suit group"}" })
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ExpandedSuitCards(cards: List<Card>, legalCards: List<Card>, canPlay: Boolean, onCardTapped: (Card) -> Unit, onInvalidTap: (String) -> Unit, effectsEnabled: Boolean = true, reducedMotion: Boolean = false, modifier: Modifier = Modifier) {
    // The whole flow dims to 0.87 alpha while play is not allowed.
    FlowRow(modifier = modifier.fillMaxWidth().alpha(if (canPlay) 1f else 0.87f), horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm), verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm)) {
        cards.forEachIndexed { index, card ->
            val isLegal = canPlay && legalCards.contains(card)
            // Keyed on the card, so a card keeps its animation state when its position in the list
            // changes.
            val entry = remember(card) { Animatable(0f) }
            val shakeX = remember(card) { Animatable(0f) }
            // Starts at 1, the value at which no ring is drawn.
            val ripple = remember(card) { Animatable(1f) }
            val shakeTick = remember(card) { mutableIntStateOf(0) }
            // Restarts when the card or the number of cards changes, passing the card's current
            // index.
            LaunchedEffect(card, cards.size) { expandedSuitCardEntry(entry, index) }
            // Runs again whenever an illegal tap bumps the tick.
            LaunchedEffect(shakeTick.intValue) { suitCardShake(effectsEnabled, ripple, reducedMotion, shakeX, shakeTick) }
            // Legal cards rise 8 pixels above the rest.
            val legalLift by animateFloatAsState(if (isLegal) -8f else 0f, animationSpec = tween(180, easing = FastOutSlowInEasing), label = "legalCardLift")
            val entryValue = entry.value
            // With entry e, a card moves 22·(1−e) pixels up into place and scales from 0.92 to 1.
            // At e=0.5 it sits 11 pixels low at scale 0.96 with alpha 0.5. zIndex 2 draws lifted
            // legal cards over their neighbours. Clicks are off entirely while play is not
            // allowed.
            Box(modifier = Modifier.graphicsLayer { alpha = entryValue; translationY = (1f - entryValue) * 22f + legalLift; scaleX = 0.92f + entryValue * 0.08f; scaleY = 0.92f + entryValue * 0.08f }.zIndex(if (isLegal) 2f else 0f).clickable(enabled = canPlay) {
                if (isLegal) onCardTapped(card) else {
                    // Bumping the tick is what retriggers the shake effect keyed on it.
                    shakeTick.intValue += 1
                    onInvalidTap("Follow ${legalCards.firstOrNull()?.suit?.name?.lowercase() ?: "suit"}")
                }
            }) {
                // Only the shake moves the card here, and only horizontally, in whole pixels.
                Box(modifier = Modifier.offset { IntOffset(shakeX.value.toInt(), 0) }) {
                    // The ring is drawn only while the ripple is below 1, meaning mid-animation.
                    if (effectsEnabled && ripple.value < 1f) {
                        Canvas(modifier = Modifier.fillMaxSize()) {
                            val progress = ripple.value
                            // At progress p the ring's alpha is 0.82·(1−p) and its radius is
                            // (0.38+0.28p) of the card's smaller side. At p=0.5 that gives alpha
                            // 0.41 and a radius of 0.52 of that side.
                            drawCircle(color = Color(0xFFE84855).copy(alpha = (1f - progress) * 0.82f), radius = size.minDimension * (0.38f + progress * 0.28f), center = Offset(size.width / 2f, size.height / 2f), style = Stroke(width = 2.2f))
                        }
                    }
                    // No click handler is given to the card view; taps are handled by the
                    // clickable Box that wraps it.
                    PlayingCardView(card = card, playable = isLegal, backSide = false, onClick = null)
                }
            }
        }
    }
}

/**
 * Floating suit hand: small buttons sit in one row and do not change size when a suit opens.
 * Only the selected suit's full cards appear underneath on separate wrapped rows.
 */
