package com.dordavex.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordavex.engine.Card
import com.dordavex.engine.GameSettings
import com.dordavex.engine.Seat
import com.dordavex.engine.Team
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexRadius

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
    onBid: (Int?) -> Unit,
    modifier: Modifier = Modifier,
    actionPending: Boolean = false,
) {
    // Keyed on visible, so the pick resets to none each time the sheet shows or hides and a
    // previous hand's choice never carries over.
    var selectedBid by remember(visible) { mutableStateOf<Int?>(null) }
    // Rounded top, square bottom.
    val sheetShape = RoundedCornerShape(
        topStart = DordaVexRadius.hero,
        topEnd = DordaVexRadius.hero,
        bottomEnd = 0.dp,
        bottomStart = 0.dp,
    )

    // Every option is always listed: 0 only when nil is enabled, then 1 to 13. Which chips can be
    // tapped is decided by allowedBids, not by this list.
    val allBids = buildList {
        if (settings.nilEnabled) add(0)
        addAll(1..13)
    }
    // A figure parsed from contextSubLine wins. Otherwise placed bids are summed, with unbid seats
    // (null) skipped and nil adding 0. For example, bids 3, null, 4 and 0 give 7.
    val tableBidSoFar = remember(contextSubLine, bids) {
        parseTableBidSoFar(contextSubLine)
            ?: bids.values.filterNotNull().sum()
    }
    // Takes the text after the first "·". With no separator the default "" becomes blank and
    // yields null, so "Table 7 · Partner 3" gives "Partner 3".
    val partnerBidContext = remember(contextSubLine) {
        contextSubLine?.substringAfter("·", "")?.trim().orEmpty().takeIf { it.isNotBlank() }
    }

    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(animationSpec = tween(durationMillis = 200)),
        exit = fadeOut(animationSpec = tween(durationMillis = 180)),
    ) {
        // Shadow comes before clip so the shadow is drawn outside the clipped shape. Border comes
        // after background so it paints on top of the fill.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 24.dp,
                    shape = sheetShape,
                    ambientColor = Color.Black.copy(alpha = 0.35f),
                    spotColor = Color.Black.copy(alpha = 0.35f),
                )
                .clip(sheetShape)
                .background(color = DordaVexColors.Surface)
                .border(
                    width = 1.dp,
                    color = DordaVexColors.Hairline,
                    shape = sheetShape,
                )
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // One header for score, dealer, and bid context.
            BiddingModalHeader(
                teamScores = teamScores,
                teamBags = teamBags,
                settings = settings,
                dealerSeat = dealerSeat,
                bids = bids,
                contextLine = contextLine,
                showTeamStrip = false,
            )

            // Keyed on currentSeat, including null. The new row slides in from a quarter width to
            // the right while the old one leaves a quarter width to the left.
            AnimatedContent(
                targetState = currentSeat,
                transitionSpec = {
                    (slideInHorizontally(
                        animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing),
                        initialOffsetX = { it / 4 },
                    ) + fadeIn(animationSpec = tween(durationMillis = 200)))
                        .togetherWith(
                            slideOutHorizontally(
                                animationSpec = tween(
                                    durationMillis = 250,
                                    easing = FastOutSlowInEasing,
                                ),
                                targetOffsetX = { -it / 4 },
                            ) + fadeOut(animationSpec = tween(durationMillis = 150)),
                        )
                },
                label = "bid-turn-timeline",
            ) { active ->
                BiddingSeatRow(
                    humanSeat = humanSeat,
                    seatsInBidOrder = seatsInBidOrder,
                    activeSeat = active,
                    bids = bids,
                    partnerSeat = partnerSeat,
                    dealerSeat = dealerSeat,
                )
            }

            BidInsightRow(
                insight = BidInsight.fromHand(hand),
                partnerBidContext = partnerBidContext,
                tableBidSoFar = tableBidSoFar,
            )

            // Tapping a chip only changes the local choice. Nothing reaches onBid until the commit
            // button is pressed.
            BidChipGrid(
                options = allBids,
                selected = selectedBid,
                allowed = allowedBids,
                onSelect = { selectedBid = it },
                modifier = Modifier.animateContentSize(),
            )

            // The 52dp minimum keeps the same space whether or not the button is shown, so the
            // sheet doesn't shrink before a bid is picked.
            Box(
                modifier = Modifier
                    .animateContentSize()
                    .heightIn(min = 52.dp),
            ) {
                // A local copy lets the delegated state smart-cast to non-null and fixes the value
                // used by both the label and the click.
                val pendingBid = selectedBid
                if (pendingBid != null) {
                    // Disabled while actionPending, so a bid can't be sent twice.
                    Button(
                        onClick = { onBid(pendingBid) },
                        enabled = !actionPending,
                        colors = spadesButtons(accent = DordaVexColors.SpadesAction),
                        shape = RoundedCornerShape(DordaVexRadius.card),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                    ) {
                        Text(
                            text = if (actionPending) {
                                "Committing $pendingBid..."
                            } else {
                                "Commit $pendingBid"
                            },
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        }
    }
}
