/*
 * Renders the bottom sheet where the human player picks a bid, together with its private building
 * blocks. BiddingModal draws nothing unless the sheet is visible and the current seat is the human
 * seat. It then builds the list of bid values, a table total and an optional context fragment, and
 * lays out a header, score strip, seat-order tracker and hand above a pinned footer. Tapping a
 * tile in BidScrollStrip only stores the value in local selection state. Only the action button,
 * or the back gesture, which sends Nil, calls onBid. While actionPending is true, the tiles, the
 * action button and the back handler are all disabled.
 */
package com.dordavex.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordavex.engine.Card
import com.dordavex.engine.GameSettings
import com.dordavex.engine.Seat
import com.dordavex.engine.Team
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexRadius
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.draw.drawBehind
import com.dordavex.R
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.pixelAssetBackground
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.dordavex.ui.gamekit.DordaVexType
import androidx.compose.ui.text.style.TextOverflow
import com.dordavex.ui.gamekit.seatDisplayName
import androidx.compose.foundation.horizontalScroll
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.style.TextAlign
import com.dordavex.ui.gamekit.GameMotion
import com.dordavex.ui.gamekit.rememberUiClickSound
import java.util.Locale
import androidx.compose.runtime.State

// Bottom sheet for the human bid: a drag handle, a scrollable area with the header, score
// strip, bidding order and hand, and a pinned footer with the bid strip and action button.
@Composable
fun BiddingModal(
    visible: Boolean,
    hand: List<Card>,
    bids: Map<Seat, Int?>,
    seatsInBidOrder: List<Seat>,
    currentSeat: Seat?,
    humanSeat: Seat,
    partnerSeat: Seat?,
    dealerSeat: Seat?,
    allowedBids: Set<Int>,
    settings: GameSettings,
    teamScores: Map<Team, Int> = Team.entries.associateWith { 0 },
    teamBags: Map<Team, Int> = Team.entries.associateWith { 0 },
    contextLine: String?,
    contextSubLine: String?,
    onBid: (Int) -> Unit,
    modifier: Modifier = Modifier,
    actionPending: Boolean = false,
) {
    // Returns before any remember, so hiding the sheet or passing the turn discards the selection.
    // The next showing starts fresh.
    if (!visible || currentSeat != humanSeat) return

    // The selection holds the raw bid value, with 0 meaning Nil. It stays null until a tile is
    // tapped, and that null keeps the action button disabled.
    var selectedBid by remember(visible) { mutableStateOf<Int?>(null) }

    // Nil (0) is added first only when settings.nilEnabled is set, so the strip holds 14 values
    // with Nil and 13 without. Whether each tile can be tapped is decided later against
    // allowedBids, not here.
    val allBids = buildList {
        if (settings.nilEnabled) add(BID_NIL)
        addAll(1..13)
    }
    // The count parsed from contextSubLine is preferred. Otherwise the bids already placed are
    // summed. For example, N=3, E=null, S=2 with no parsable sub-line gives 5. The value is keyed
    // on both inputs, so it recomputes when either one changes.
    val tableBidSoFar = remember(contextSubLine, bids) {
        parseTableBidSoFar(contextSubLine)
            ?: bids.values.filterNotNull().sum()
    }
    // Keeps the trimmed text after the first "·" in contextSubLine. With no "·", or only blanks
    // after it, the empty default becomes null and the header shows no second part. For example,
    // "Table bid so far: 7 · Partner 3" gives "Partner 3".
    val partnerBidContext = remember(contextSubLine) {
        contextSubLine?.substringAfter("·", "")?.trim().orEmpty().takeIf { it.isNotBlank() }
    }

    // A back press sends Nil (0) straight to onBid without going through selectedBid. The handler
    // is switched off while a submission is pending.
    BackHandler(enabled = !actionPending) { onBid(BID_NIL) }

    // A full-size box gives the sheet a parent to align against at the bottom centre.
    Box(
        modifier
            .fillMaxSize(),
    ) {
        // Both offset lambdas return the full height. Entering therefore slides up from just below
        // the bottom edge over 360 ms, and exiting slides back down over 260 ms.
        AnimatedVisibility(
            visible = true,
            enter = slideInVertically(tween(360)) { it },
            exit = slideOutVertically(tween(260)) { it },
            modifier = Modifier.align(Alignment.BottomCenter),
        ) {
            val sheetShape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
            // The sheet takes 94% of the available height. The clip comes before the background
            // and the gold line, so both are cut to the shape with only the top corners rounded.
            Column(
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.94f)
                    .clip(sheetShape)
                    .pixelAssetBackground(R.drawable.ui_bid_modal_matte_shell)
                    .drawBehind { drawGoldLine() },
            ) {
                // The drag handle is a 56×6 dp bar centred under xl top padding. No gesture is
                // attached to it.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = DordaVexSpacing.xl),
                    contentAlignment = Alignment.Center,
                ) {
                    Box(
                        Modifier
                            .width(56.dp)
                            .height(6.dp)
                            .background(
                                color = DordaVexColors.made.copy(alpha = 0.34f),
                                shape = RoundedCornerShape(2.dp),
                            ),
                    )
                }

                val scrollState = rememberScrollState()
                // weight(1f) gives this area all the height left after the handle and the footer.
                // The footer therefore stays pinned, and only this middle content scrolls when it
                // overflows.
                Column(
                    Modifier
                        .weight(1f)
                        .verticalScroll(scrollState)
                        .padding(
                            horizontal = DordaVexSpacing.screen,
                            vertical = DordaVexSpacing.md,
                        ),
                    verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
                ) {
                    BiddingHeader(
                        tableBidSoFar = tableBidSoFar,
                        contextLine = contextLine,
                        partnerBidContext = partnerBidContext,
                    )

                    MatteScoreStrip(
                        teamScores = teamScores,
                        teamBags = teamBags,
                        targetScore = settings.targetScore,
                        modifier = Modifier.fillMaxWidth(),
                    )

                    MatteBiddingOrderTracker(
                        seatsInBidOrder = seatsInBidOrder,
                        currentSeat = currentSeat,
                        bids = bids,
                        humanSeat = humanSeat,
                        partnerSeat = partnerSeat,
                        dealerSeat = dealerSeat,
                        modifier = Modifier.fillMaxWidth(),
                    )

                    Column(verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm)) {
                        BidSectionLabel("Your hand")
                        BiddingHandInspector(
                            hand = hand,
                            showTitle = false,
                            matteControls = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }

                    // This explanatory note appears only while the selection is Nil. It animates
                    // in and out as the selection changes.
                    AnimatedVisibility(
                        visible = selectedBid == BID_NIL,
                    ) {
                        Text(
                            "Bidding Nil means you bid 0 tricks individually (100 points).",
                            style = DordaVexType.microLabel,
                            color = DordaVexColors.made,
                            modifier = Modifier
                                .fillMaxWidth()
                                .border(1.dp, DordaVexColors.made.copy(alpha = 0.2f))
                                .background(DordaVexColors.made.copy(alpha = 0.05f))
                                .padding(12.dp),
                        )
                    }

                    // The trailing spacer adds room below the last item when scrolled to the
                    // bottom, on top of the spacedBy gap.
                    Spacer(Modifier.height(DordaVexSpacing.md))
                }

                // The footer sits outside the scroll area. Navigation-bar inset padding keeps the
                // strip and button above the system bar.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .pixelAssetBackground(R.drawable.ui_bid_footer_panel_matte)
                        .windowInsetsPadding(WindowInsets.navigationBars)
                        .padding(horizontal = DordaVexSpacing.screen, vertical = DordaVexSpacing.md),
                    verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
                ) {
                    BidSectionLabel("Your bid")

                    // Tiles only write selectedBid here. Nothing is submitted until the action
                    // button is pressed.
                    BidScrollStrip(
                        bids = allBids,
                        allowedBids = allowedBids,
                        selectedBid = selectedBid,
                        actionPending = actionPending,
                        onBidSelected = { value -> selectedBid = value },
                        modifier = Modifier.fillMaxWidth(),
                    )

                    // Branch order matters: pending wins over any selection, and null is tested
                    // before Nil. For example, selection 4 with nothing pending gives "LOCK BID —
                    // 4", and 0 gives "LOCK BID — NIL". The click lambda re-checks actionPending,
                    // so a click that arrives while pending is dropped.
                    MatteBidAction(
                        label = when {
                            actionPending -> "SUBMITTING..."
                            selectedBid == null -> "SELECT A BID"
                            selectedBid == BID_NIL -> "LOCK BID \u2014 NIL"
                            else -> "LOCK BID \u2014 ${selectedBid}"
                        },
                        enabled = selectedBid != null && !actionPending,
                        onClick = { if (!actionPending) selectedBid?.let { onBid(it) } },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}

/**
 * Nil is stored as bid value 0, so every Nil check in this file compares against 0. Regular bids
 * run from 1 to 13 and never collide with it.
 */
private const val BID_NIL = 0

/**
 * Picks a short phrase, checking in order. Context text containing "Nil" (any case) comes first,
 * then "BLIND", then a bid set holding only Nil, and otherwise "Opening phase". For example,
 * "Partner BLIND nil" gives "Pick a floor" because the Nil test runs first.
 */
private fun contextLineForState(partnerBidContext: String, allBids: Set<Int>): String = when {
    partnerBidContext.contains("Nil", ignoreCase = true) -> "Pick a floor"
    partnerBidContext.contains("BLIND", ignoreCase = true) -> "Blind mode"
    allBids == setOf(BID_NIL) -> "Dealer passed"
    else -> "Opening phase"
}

private enum class BiddingSuitStyle { Spade, Heart, Club, Diamond, Trump, Nil, BlindNil }

private data class BiddingChoiceBrush(val start: Color, val end: Color, val glow: Color)

/**
 * Zero prints as "0". Negative values print as blind bids with their magnitude reduced by one, so
 * -3 gives "BLIND −2" and -1 gives "BLIND −0".
 */
private fun contractLabel(bid: Int): String = when {
    bid == BID_NIL -> "0"
    bid < 0 -> "BLIND −${kotlin.math.abs(bid) - 1}"
    else -> "$bid"
}

/**
 * Zero and every negative value fold to "0", so blind values are not told apart here. For example,
 * -3 gives "0" and 5 gives "5".
 */
private fun choiceLabel(bid: Int): String = when {
    bid <= 0 -> "0"
    else -> "$bid"
}

// Draws a faint gold rule near the top edge.
private fun DrawScope.drawGoldLine() {
    // The line sits 1.5 dp below the top edge. With a 1.5 dp stroke centred on y, it covers about
    // 0.75 to 2.25 dp and spans the full width of the drawn area.
    val y = 1.5.dp.toPx()
    drawLine(
        color = DordaVexColors.gold400.copy(alpha = 0.34f),
        start = androidx.compose.ui.geometry.Offset(0f, y),
        end = androidx.compose.ui.geometry.Offset(size.width, y),
        strokeWidth = 1.5.dp.toPx(),
    )
}

/**
 * No range check is done here; the value is stored as given. Deciding which values are allowed is
 * left to the caller.
 */
private fun selectBid(selectedBid: MutableState<Int?>, bid: Int) {
    selectedBid.value = bid
}

// Submits the selected bid unless an action is still pending.
private fun submitBid(selectedBid: MutableState<Int?>, actionPending: Boolean, onBid: (Int) -> Unit) {
    // A null selection returns early, so onBid only ever receives a chosen value.
    val bid = selectedBid.value ?: return
    if (actionPending) return
    onBid(bid)
}

@Composable
private fun MatteScoreStrip(
    teamScores: Map<Team, Int>,
    teamBags: Map<Team, Int>,
    targetScore: Int,
    modifier: Modifier = Modifier,
) {
    // The three columns are weighted 1 : 0.82 : 1. The centre target column gets about 29% of the
    // width left after spacing (0.82 / 2.82), and each team segment gets about 35%.
    Row(
        modifier = modifier
            .height(72.dp)
            .pixelAssetBackground(R.drawable.ui_bid_score_strip_matte)
            .padding(horizontal = DordaVexSpacing.xl, vertical = DordaVexSpacing.sm),
        horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A team missing from either map shows a score of 0 and 0 bags instead of failing.
        MatteScoreSegment(
            label = "N/S",
            score = teamScores[Team.NORTH_SOUTH] ?: 0,
            bags = teamBags[Team.NORTH_SOUTH] ?: 0,
            accent = DordaVexColors.blue300,
            modifier = Modifier.weight(1f),
        )
        Column(
            modifier = Modifier.weight(0.82f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "TARGET",
                color = DordaVexColors.fg2,
                style = DordaVexType.microLabel,
            )
            Text(
                text = targetScore.toString(),
                color = DordaVexColors.fg1,
                fontWeight = FontWeight.Black,
                style = DordaVexType.labelLarge,
            )
        }
        MatteScoreSegment(
            label = "E/W",
            score = teamScores[Team.EAST_WEST] ?: 0,
            bags = teamBags[Team.EAST_WEST] ?: 0,
            accent = DordaVexColors.red400,
            modifier = Modifier.weight(1f),
        )
    }
}

// The MatteScoreSegment composable draws a label, a score and a bag count.

@Composable
private fun MatteScoreSegment(
    label: String,
    score: Int,
    bags: Int,
    accent: Color,
    modifier: Modifier = Modifier,
) {
    // The label and score share one row, with the bag count on a second, smaller line centred
    // beneath them.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = label,
                style = DordaVexType.microLabel,
                color = accent,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = score.toString(),
                style = DordaVexType.labelMedium,
                color = DordaVexColors.fg1,
                fontWeight = FontWeight.Black,
            )
        }
        Text(
            text = "bags $bags",
            style = DordaVexType.microLabel,
            color = DordaVexColors.fg2,
        )
    }
}

// Matte bidding order panel: a column with a header row (title and table total)
// above a row with one seat cell per player in bid order.
@Composable
private fun MatteBiddingOrderTracker(
    seatsInBidOrder: List<Seat>,
    currentSeat: Seat?,
    bids: Map<Seat, Int?>,
    humanSeat: Seat,
    partnerSeat: Seat?,
    dealerSeat: Seat?,
    modifier: Modifier = Modifier,
) {
    // Only seats that have already bid are summed, so waiting seats add nothing. For example, bids
    // 3, 2 and two nulls give "Table 5". This total comes from bids alone, whereas the header
    // prefers the parsed sub-line.
    val tableTotal = bids.values.filterNotNull().sum()
    Column(
        modifier = modifier
            .pixelAssetBackground(R.drawable.ui_bid_order_panel_matte)
            .padding(horizontal = DordaVexSpacing.xl, vertical = DordaVexSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Bidding Order",
                style = DordaVexType.labelMedium,
                color = DordaVexColors.fg1,
                fontWeight = FontWeight.Black,
            )
            Text(
                text = "Table $tableTotal",
                style = DordaVexType.bodySmall,
                color = DordaVexColors.fg2,
                maxLines = 1,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            verticalAlignment = Alignment.Top,
        ) {
            // Every cell gets weight 1, so the seats share the width equally. The index is the
            // seat's position in bid order, and only index 0 is marked as first.
            seatsInBidOrder.forEachIndexed { index, seat ->
                MatteBiddingSeatCell(
                    seat = seat,
                    index = index,
                    currentSeat = currentSeat,
                    bid = bids[seat],
                    humanSeat = humanSeat,
                    partnerSeat = partnerSeat,
                    isDealer = dealerSeat == seat,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

// Draws one seat cell of the bidding order, with its background, seat name, bid status and dealer mark.
@Composable
private fun MatteBiddingSeatCell(
    seat: Seat,
    index: Int,
    currentSeat: Seat?,
    bid: Int?,
    humanSeat: Seat,
    partnerSeat: Seat?,
    isDealer: Boolean,
    modifier: Modifier = Modifier,
) {
    // Only the seat whose turn it is counts as active. That seat takes precedence in both the
    // background and the status text below.
    val active = currentSeat == seat
    // The active state beats team colouring. The human and partner seats share one background, and
    // every other seat gets the other one.
    val background =
        when {
            active -> R.drawable.ui_bid_order_cell_active_matte
            seat == humanSeat || seat == partnerSeat -> R.drawable.ui_bid_order_cell_ns_matte
            else -> R.drawable.ui_bid_order_cell_ew_matte
        }
    // A Nil bid (0) reads "NIL" and any other placed bid shows its number. The active seat with no
    // bid shows "BID", and anyone else shows "WAIT". For example, a null bid on the current seat
    // gives "BID".
    val value =
        when {
            bid == BID_NIL -> "NIL"
            bid != null -> bid.toString()
            active -> "BID"
            else -> "WAIT"
        }
    Box(
        modifier =
            modifier
                .height(96.dp)
                .pixelAssetBackground(background)
                .padding(horizontal = DordaVexSpacing.md, vertical = DordaVexSpacing.sm),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    seatDisplayName(seat, humanSeat, partnerSeat, true),
                    color = DordaVexColors.fg1,
                    fontWeight = FontWeight.Black,
                    maxLines = 1,
                    style = DordaVexType.microLabel,
                )
                if (isDealer) {
                    Text(
                        "D",
                        color = DordaVexColors.gold400,
                        fontWeight = FontWeight.Black,
                        style = DordaVexType.microLabel,
                    )
                }
            }
            // Only the "WAIT" state is dimmed. Placed bids and the active prompt use the bright
            // colour.
            Text(
                value,
                color = if (bid == null && !active) DordaVexColors.fg2 else DordaVexColors.fg1,
                fontWeight = FontWeight.Black,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = DordaVexType.labelMedium,
            )
            // Non-first cells print a single space, so every cell keeps three lines. SpaceBetween
            // then places the rows at the same heights across cells.
            Text(
                if (index == 0) "1ST" else " ",
                color = DordaVexColors.fg2,
                maxLines = 1,
                style = DordaVexType.microLabel,
            )
        }
    }
}

@Composable
private fun BiddingHeader(
    tableBidSoFar: Int,
    contextLine: String?,
    partnerBidContext: String?,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                text = "PLACE YOUR BID",
                style = DordaVexType.titleLarge,
                color = DordaVexColors.fg1,
                fontWeight = FontWeight.Black,
            )
            Text(
                text = "TABLE $tableBidSoFar",
                style = DordaVexType.labelLarge,
                color = DordaVexColors.gold400,
                fontWeight = FontWeight.Black,
            )
        }
        // Context line is shown only when at least one of the two parts has text.
        if (!contextLine.isNullOrBlank() || !partnerBidContext.isNullOrBlank()) {
            // The non-null parts are joined with a middle dot and kept to one line, clipped with
            // an ellipsis when too long.
            Text(
                text = listOfNotNull(contextLine, partnerBidContext).joinToString(" · "),
                style = DordaVexType.labelMedium,
                color = DordaVexColors.made,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

// Reads the table bid count from a line such as "Table bid so far: 7".
private fun parseTableBidSoFar(contextSubLine: String?): Int? {
    // Null or blank input returns null, which makes the caller fall back to summing the placed
    // bids.
    val sub = contextSubLine?.takeIf { it.isNotBlank() } ?: return null
    // find matches anywhere in the line and takes the first digit group. Digit runs too large for
    // an Int give null from toIntOrNull. For example, "Round 3 · Table bid so far: 12" yields 12.
    return Regex("Table bid so far: (\\d+)").find(sub)?.groupValues?.getOrNull(1)?.toIntOrNull()
}

@Composable
private fun BidSectionLabel(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
    ) {
        // A short gold bar sits to the left of the one-line label as a section marker.
        Box(
            modifier = Modifier
                .width(4.dp)
                .height(22.dp)
                .clip(RoundedCornerShape(DordaVexRadius.xs))
                .background(DordaVexColors.gold400.copy(alpha = 0.82f)),
        )
        Text(
            text = text,
            style = DordaVexType.labelLarge,
            color = DordaVexColors.fg1,
            fontWeight = FontWeight.Black,
            maxLines = 1,
        )
    }
}

// Scrollable strip of bid tiles with fading cues at both edges.
@Composable
private fun BidScrollStrip(
    bids: List<Int>,
    allowedBids: Set<Int>,
    selectedBid: Int?,
    actionPending: Boolean,
    onBidSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val scrollState = rememberScrollState()
    // The box stacks the scrollable row and the two edge cues. The cues are declared after the
    // row, so they draw over the tiles.
    Box(modifier = modifier) {
        // The 72 dp height matches the ScrollCue height. The xxl horizontal padding comes after
        // horizontalScroll, so it lies inside the scrolled content, before the first tile and
        // after the last.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(72.dp)
                .pixelAssetBackground(R.drawable.ui_bid_tray_matte)
                .horizontalScroll(scrollState)
                .padding(
                    horizontal = DordaVexSpacing.xxl,
                    vertical = DordaVexSpacing.md
                ),
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            verticalAlignment = Alignment.CenterVertically
        ) {
            bids.forEach { bid ->
                val isNil = bid == BID_NIL
                // A tile can be tapped only when its value is in allowedBids and nothing is
                // pending. Every value in bids is still shown, just disabled.
                val enabled = bid in allowedBids && !actionPending
                val selected = selectedBid == bid
                val label = if (isNil) "Nil" else "$bid"
                // Each tile's click lambda is remembered, keyed on enabled, the callback and the
                // value, and it re-checks enabled before calling back. Nil tiles are 82 dp wide
                // and numbered tiles 62 dp.
                MatteBidTile(
                    label = label,
                    selected = selected,
                    enabled = enabled,
                    onClick = remember(enabled, onBidSelected, bid) {
                        { if (enabled) onBidSelected(bid) }
                    },
                    modifier = Modifier.width(if (isNil) 82.dp else 62.dp)
                )
            }
        }

        // The left cue fades from opaque navy at the edge to transparent inward, and the right cue
        // mirrors it. Both are drawn whatever the scroll position.
        ScrollCue(
            symbol = "‹",
            brush = Brush.horizontalGradient(
                colors = listOf(
                    DordaVexColors.navy950,
                    DordaVexColors.navy950.copy(alpha = 0f)
                )
            ),
            modifier = Modifier.align(Alignment.CenterStart)
        )
        ScrollCue(
            symbol = "›",
            brush = Brush.horizontalGradient(
                colors = listOf(
                    DordaVexColors.navy950.copy(alpha = 0f),
                    DordaVexColors.navy950
                )
            ),
            modifier = Modifier.align(Alignment.CenterEnd)
        )
    }
}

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
    // Press interactions from clickable feed collectIsPressedAsState. The scale animates toward
    // GameMotion.PressScale only while the tile is pressed and enabled.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val scale by animateFloatAsState(if (pressed && enabled) GameMotion.PressScale else 1f, GameMotion.press, label = "matteBidTileScale")
    val playClickSound = rememberUiClickSound(enabled)

    Box(
        modifier = modifier
            .height(46.dp)
            .scale(scale)
            .alpha(if (!enabled) 0.62f else 1f)
            .pixelAssetBackground(
                when {
                    // Disabled is checked first, so a selected value that is not currently allowed
                    // shows the disabled art.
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
        // The label is uppercased, so "Nil" renders as "NIL".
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
    val scale by animateFloatAsState(if (pressed && enabled) GameMotion.PressScale else 1f, GameMotion.press, label = "matteBidActionScale")
    val playClickSound = rememberUiClickSound(enabled)

    // Uses the same press and sound pattern as the tile. The disabled fade is lighter here (0.76
    // against 0.62), and the art has only active and disabled states, with no selected state.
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
 * A generic button in four colour variants. It scales to 0.98 while pressed, fades to 0.45 alpha
 * when disabled and is clipped to 8 dp rounded corners.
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

    // PRIMARY and DANGER share the red background. SECONDARY is the only variant with a bright
    // foreground on navy; the others use white text.
    val backgroundColor = when (variant) {
        ButtonVariant.PRIMARY -> DordaVexColors.red500
        ButtonVariant.SECONDARY -> DordaVexColors.navy950
        ButtonVariant.SUCCESS -> DordaVexColors.made
        ButtonVariant.DANGER -> DordaVexColors.red500
    }

    val borderColor = when (variant) {
        ButtonVariant.PRIMARY -> Color.Transparent
        else -> DordaVexColors.hairline
    }

    val rippleColor = when (variant) {
        ButtonVariant.PRIMARY -> Color.White.copy(alpha = 0.10f)
        ButtonVariant.SECONDARY -> Color.Black.copy(alpha = 0.20f)
        ButtonVariant.SUCCESS -> Color.White.copy(alpha = 0.10f)
        ButtonVariant.DANGER -> Color.White.copy(alpha = 0.10f)
    }

    val contentColor = when (variant) {
        ButtonVariant.SECONDARY -> DordaVexColors.fg1
        ButtonVariant.PRIMARY -> Color.White
        ButtonVariant.SUCCESS -> Color.White
        ButtonVariant.DANGER -> Color.White
    }
    val playClickSound = rememberUiClickSound(enabled)

    // Single centred label, clipped with an ellipsis when the row is tight.
    Box(
        modifier = modifier
            .height(DordaVexSpacing.touch)
            .scale(scale)
            .alpha(if (enabled) 1f else 0.45f)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .then(
                if (variant != ButtonVariant.PRIMARY) {
                    // Every variant except PRIMARY gets a 1 dp hairline outline, drawn in the same
                    // 8 dp rounded shape as the clip.
                    Modifier.border(
                        width = 1.dp,
                        brush = SolidColor(DordaVexColors.hairline),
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
 * These four styles select the colour sets used in GameButton.
 */
private enum class ButtonVariant {
    PRIMARY, SECONDARY, SUCCESS, DANGER
}

/**
 * Whole values drop the decimals, so 12.0 gives "12". Values whose remainder modulo 0.1 is within
 * 1e-9 of zero get one decimal, and the rest get two, so 3.14159 gives "3.14". Locale.ROOT keeps a
 * period as the decimal separator.
 */
private fun formatScoreNotation(value: Double): String {
    return when {
        value.rem(1.0) == 0.0 -> value.toInt().toString()
        value.rem(0.1).isZero() -> String.format(Locale.ROOT, "%.1f", value)
        else -> String.format(Locale.ROOT, "%.2f", value)
    }
}

/**
 * Uses an absolute tolerance of 1e-9 rather than exact equality, to absorb floating-point error
 * from rem.
 */
private fun Double.isZero(): Boolean = kotlin.math.abs(this) < 1.0e-9

// Helpers for the matte bid action button: press state, scale and click handling.
private fun matteBidActionPressed(pressedDelegate: State<Boolean>): Boolean = pressedDelegate.value

/**
 * Reads the current animated scale from the state holder, so the caller gets the value at that
 * moment.
 */
private fun matteBidActionScale(scaleDelegate: State<Float>): Float = scaleDelegate.value

/**
 * Plays the click sound before running the action, the same order the tiles and buttons use
 * inline. It is internal, so it is visible across the module.
 */
internal fun matteBidActionClick(
    playClickSound: () -> Unit,
    onClick: () -> Unit,
) {
    playClickSound()
    onClick()
}

// Narrow gradient-backed column with a centered glyph hinting that the bid strip scrolls.
@Composable
private fun ScrollCue(
    symbol: String,
    brush: Brush,
    modifier: Modifier = Modifier,
) {
    // The cue is 72 dp tall to match the strip and 34 dp wide. The brush comes from the caller, so
    // the fade direction is set there.
    Box(
        modifier = modifier
            .height(72.dp)
            .width(34.dp)
            .background(brush),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = symbol,
            color = DordaVexColors.gold400,
            style = DordaVexType.titleMedium,
            fontWeight = FontWeight.Black,
        )
    }
}
