package com.dordavex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dordavex.engine.Card
import com.dordavex.engine.GamePhase
import com.dordavex.engine.Seat
import com.dordavex.engine.Suit
import com.dordavex.ui.components.SuitAccordionHand
import com.dordavex.ui.gamekit.activeTurnBannerLabel
import com.dordavex.ui.gamekit.biddingBannerLabel
import com.dordavex.ui.gamekit.biddingOrderFromDealer
import com.dordavex.ui.gamekit.partnerSeatFor
import com.dordavex.ui.gamekit.PhaseBanner
import com.dordavex.ui.gamekit.PhaseBannerTone
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.theme.SpadesThemeTokens
import com.dordavex.viewmodel.GameUiState

// Lays out the phase banner, the local hand and, between rounds, the round transition sheet.
@Composable
private fun ControlsPanel(
    ui: GameUiState,
    legalCards: List<Card>,
    onToggleSuit: (Suit) -> Unit,
    onPlayCard: (Card) -> Unit,
    onInvalidTap: (String) -> Unit
) {
    val visuals = SpadesThemeTokens.visuals
    val humanSeat = Seat.SOUTH
    val partnerSeat = partnerSeatFor(humanSeat)
    val biddingOrder = biddingOrderFromDealer(ui.game.dealerSeat)
    // Remaining time rounded up to whole seconds
    val remainingSeconds = ((ui.turnTimeoutRemainingMs.coerceAtLeast(0L) + 999L) / 1000L).toInt().coerceAtLeast(0)
    // The countdown only goes into the banner when time remains and it is the human's turn.
    // Otherwise null is passed, so other seats' timers never show. Rounding up means 4001 ms shows
    // as 5 and 1 ms as 1, so the label never reads 0 while time is left.
    val shouldShowTurnTimer = ui.turnTimeoutRemainingMs > 0L && ui.game.turnSeat == humanSeat
    val bannerText = if (ui.game.phase == GamePhase.BIDDING) {
        biddingBannerLabel(
            biddingSeat = ui.game.turnSeat,
            humanSeat = humanSeat,
            partnerSeat = partnerSeat,
            biddingOrder = biddingOrder,
            bids = ui.game.bids
        )
    } else {
        activeTurnBannerLabel(
            phase = ui.game.phase,
            turnSeat = ui.game.turnSeat,
            humanSeat = humanSeat,
            partnerSeat = partnerSeat,
            trick = ui.game.currentTrick,
            legalCards = legalCards,
            remainingSeconds = if (shouldShowTurnTimer) remainingSeconds else null
        )
    }
    // These are all the phases in which the human acts on their own turn. The same flag also
    // drives the banner's pulsing.
    val bannerActive = ui.game.turnSeat == humanSeat && ui.game.phase in
        setOf(
            GamePhase.TURN_START,
            GamePhase.PLAYING,
            GamePhase.TURN_TIMEOUT,
            GamePhase.CONFIRM_PLAY
        )
    // Urgency covers 1 to 5000 ms inclusive; 0 means no running timer. It is checked before
    // bannerActive below, so Warning takes precedence over Active.
    val bannerUrgent = ui.turnTimeoutRemainingMs in 1L..5000L && ui.game.turnSeat == humanSeat
    val bannerTone = when {
        bannerUrgent -> PhaseBannerTone.Warning
        bannerActive -> PhaseBannerTone.Active
        else -> PhaseBannerTone.Info
    }
    PhaseBanner(
        text = bannerText,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = DordaVexSpacing.md),
        tone = bannerTone,
        isPulsing = bannerActive
    )
    // Unlike bannerActive, this is true only in PLAYING. The border, the scan cue and card taps
    // are enabled only then, not during TURN_START or CONFIRM_PLAY.
    val playableTurn = ui.game.phase == GamePhase.PLAYING && ui.game.turnSeat == humanSeat

    // The hand stays hidden during bidding even when canShowLocalHand is true.
    if (ui.canShowLocalHand && ui.game.phase != GamePhase.BIDDING) {
        val handContainerModifier = Modifier
            .fillMaxWidth()
            .shadow(elevation = 10.dp, shape = RoundedCornerShape(16.dp))
            .background(
                color = visuals.controlPanelSurface,
                shape = RoundedCornerShape(16.dp)
            )
            .border(
                width = if (playableTurn) 1.2.dp else 0.dp,
                color = if (playableTurn) DordaVexColors.blue300.copy(alpha = 0.6f) else Color.Transparent,
                shape = RoundedCornerShape(16.dp)
            )
            .padding(horizontal = DordaVexSpacing.md, vertical = DordaVexSpacing.sm)

        Box(
            modifier = handContainerModifier,
            contentAlignment = Alignment.TopStart
        ) {
            SuitAccordionHand(
                groupedLocalHand = ui.groupedLocalHand,
                expandedSuit = ui.expandedSuit,
                legalCards = legalCards,
                isHumanPlayableTurn = playableTurn,
                onToggleSuit = onToggleSuit,
                onPlayCard = onPlayCard,
                onInvalidTap = onInvalidTap,
                visualEffectsEnabled = ui.visualEffectsEnabled,
                reducedMotion = ui.reducedMotion,
                modifier = Modifier.fillMaxWidth()
            )
            // Declared after the hand so the Box draws it on top, as a 6 dp strip along the top
            // edge.
            TurnScanCue(
                visible = playableTurn,
                baseColor = visuals.turnScanBase,
                beamColor = visuals.turnScanBeam,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .height(6.dp)
            )
        }
    }

    // The sheet needs a scored hand, so a transition without a score shows nothing.
    if (ui.game.phase == GamePhase.ROUND_TRANSITION && ui.game.lastHandScore != null) {
        RoundTransitionSheet()
    }
}
