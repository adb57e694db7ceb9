package com.dordavex.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dordavex.R
import com.dordavex.engine.Card
import com.dordavex.engine.GameSettings
import com.dordavex.engine.Seat
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexMotion
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexTypography
import com.dordavex.ui.gamekit.pixelAssetBackground

// Bottom sheet for the human bid: a drag handle, a scrollable area with the header, score
// strip, bidding order and hand, and a pinned footer with the bid strip and action button.
@Composable
fun BiddingModal(
    visible: Boolean,
    humanSeat: Seat,
    partnerSeat: Seat,
    hand: List<Card>,
    bids: Map<Seat, Int>,
    seatsInBidOrder: List<Seat>,
    currentSeat: Seat,
    teamScores: Map<Seat, Int>,
    teamBags: Map<Seat, Int>,
    settings: GameSettings,
    dealer: Seat,
    isHumanTurn: Boolean,
    weakHandEnabled: Boolean,
    noSpadesEnabled: Boolean,
    actionPending: Boolean,
    onBid: (Int) -> Unit,
    presentation: GamePresentationMode = GamePresentationMode.SANDBOX,
    modifier: Modifier = Modifier,
) {
    // Returns before any remember, so hiding the sheet or passing the turn discards the selection
    // and focus state. The next showing starts fresh.
    if (!visible || !isHumanTurn) return

    val weakHand = remember(hand) { isWeakHand(hand) }
    val allowedBids = remember(hand, weakHandEnabled) {
        allowedBidsForHand(hand, weakHandEnabled)
    }
    val tableBidSoFar = remember(bids, humanSeat, partnerSeat) {
        // Only counts once both the human and the partner have bid. With human 3 and partner 4
        // this gives 7. With only the partner's 4 placed it gives 0, not 4.
        bids[humanSeat]?.let { h -> bids[partnerSeat]?.let { p -> h + p } } ?: 0
    }

    val focusRequester = remember { FocusRequester() }
    // Keyed on hand and isHumanTurn, so a new deal or a new turn resets the pick to
    // defaultSelectedBid instead of carrying the previous round's choice.
    var selectedBid by remember(hand, isHumanTurn) { mutableStateOf<Int?>(defaultSelectedBid(allowedBids)) }

    val labels = localizedGameLabels()
    // Fewer than 13 cards per player shows the short-deal line with the count. For example, 10
    // cards gives shortDeal(10); 13 or more gives the standard line.
    val contextLine = if (settings.totalCardsPerPlayer < 13) {
        labels.shortDeal(settings.totalCardsPerPlayer)
    } else {
        labels.standardDeal
    }
    val partnerBidContext = remember(bids, partnerSeat) { partnerBidContextSummary(bids, partnerSeat) }
    // Nil is added to the allowed bids, so the strip always offers Nil even when
    // allowedBidsForHand leaves it out. Sorting keeps the values in ascending order.
    val allBids = remember(allowedBids, weakHand, noSpadesEnabled) {
        (allowedBids + BID_NIL)
            .toList()
            .sorted()
    }

    // The back press submits a Nil bid rather than closing the sheet. It is disabled while a
    // submission is pending so a second bid cannot be sent.
    BackHandler(enabled = !actionPending) { onBid(BID_NIL) }

    // Focus is needed for hardware keys to reach onPreviewKeyEvent. It is re-requested each time
    // actionPending clears. runCatching absorbs the exception requestFocus throws if the requester
    // is not yet attached to a node.
    LaunchedEffect(presentation, actionPending) {
        if (!actionPending) {
            runCatching { focusRequester.requestFocus() }
        }
    }

    // The preview handler on the root sees keys before any child. Only KeyDown is passed on, and
    // returning true consumes the event so children never see a handled key.
    Box(
        modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
            .focusable()
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && handleBiddingModalKey(
                        keyCode = event.nativeKeyEvent.keyCode,
                        allowedBids = allowedBids,
                        selectedBid = selectedBid,
                        actionPending = actionPending,
                        onBidSelected = { value -> selectedBid = value },
                        onConfirm = {
                            selectedBid?.let {
                                // Keyboard confirm submits only a value in allowedBids or Nil. A
                                // selection outside that set is ignored.
                                if (it in allowedBids || it == BID_NIL) onBid(it)
                            }
                        },
                        onEscape = { onBid(BID_NIL) },
                    )
                ) {
                    true
                } else {
                    false
                }
            },
    ) {
        AnimatedVisibility(
            visible = true,
            enter = DordaVexMotion.biddingSheetEnter,
            exit = DordaVexMotion.biddingSheetExit,
            modifier = Modifier.align(Alignment.BottomCenter),
        ) {
            val sheetShape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
            // Filling 94% of the height leaves a strip of the table visible above the sheet.
            Column(
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.94f)
                    .clip(sheetShape)
                    .pixelAssetBackground(R.drawable.ui_bid_modal_matte_shell)
                    .drawBehind { biddingModalSheetDraw() },
            ) {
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
                // weight(1f) gives the scrolling area only the height left over, so the footer
                // below stays pinned on screen.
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
                        dealerSeat = dealer,
                        modifier = Modifier.fillMaxWidth(),
                    )

                    Column(verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm)) {
                        BidSectionLabel("Your hand")
                        BiddingHandInspector(
                            hand = hand,
                            noSpadesEnabled = false,
                            weakHand = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }

                    // Shown only while the selection is 0, the value the action label also treats
                    // as Nil.
                    AnimatedVisibility(
                        visible = selectedBid == 0,
                    ) {
                        Text(
                            "Bidding Nil means you bid 0 tricks individually (100 points).",
                            style = DordaVexTypography.caption,
                            color = DordaVexColors.made,
                            modifier = Modifier
                                .fillMaxWidth()
                                .matteKitHairline(DordaVexColors.made.copy(alpha = 0.2f))
                                .background(DordaVexColors.made.copy(alpha = 0.05f))
                                .padding(12.dp),
                        )
                    }

                    Spacer(Modifier.height(DordaVexSpacing.md))
                }

                // The navigation-bar inset padding keeps the bid strip and button clear of the
                // system bar.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .pixelAssetBackground(R.drawable.ui_bid_footer_panel_matte)
                        .windowInsetsPadding(WindowInsets.navigationBars)
                        .padding(horizontal = DordaVexSpacing.screen, vertical = DordaVexSpacing.md),
                    verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
                ) {
                    BidSectionLabel("Your bid")

                    val currentSelected = selectedBid
                    BidScrollStrip(
                        bids = allBids,
                        allowedBids = allowedBids,
                        selectedBid = currentSelected,
                        actionPending = actionPending,
                        onBidSelected = { value -> selectedBid = value },
                        modifier = Modifier.fillMaxWidth(),
                    )

                    MatteBidAction(
                        label = when {
                            // Pending is checked first, so the button reads as submitting even
                            // while a bid is still selected.
                            actionPending -> "SUBMITTING..."
                            selectedBid == null -> "SELECT A BID"
                            selectedBid == 0 -> "LOCK BID \u2014 NIL"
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

@Composable
private fun BidSectionLabel(text: String) {
    // Kotlin's uppercase() is locale-invariant, so labels read the same under every device locale.
    Text(
        text.uppercase(),
        style = DordaVexTypography.titleLabel.copy(letterSpacing = 1.5.sp),
        color = DordaVexColors.muted,
    )
}

@Composable
private fun MatteBidAction(
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Fixed day styling (night = false) with the gold palette, regardless of the presentation
    // mode.
    DealtCardThrowAction(
        label = label,
        enabled = enabled,
        onClick = onClick,
        modifier = modifier,
        night = false,
        baseColor = DordaVexColors.bidGold,
        labelColor = Color.White,
        topColor = Color(0xFFFFD56A),
        bottomColor = Color(0xFF8A5A16),
    )
}
