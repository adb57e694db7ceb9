/*
 * Draws the local spades table for the human player at South and turns each change in GameUiState
 * into haptics, effect events and full-screen moments. LocalGameScreen holds remembered "previous"
 * values. Inside LaunchedEffects keyed on turn, trick size, phase and graded plays, it compares
 * those values with the new state, appends GameEffectEvents to a shared list, bumps integer
 * signals and picks at most one ScreenMomentTrigger per change. The list and the signals flow down
 * through LocalGameBoxContent into GameTable and GameEffectsHost, which hands consumed event ids
 * back for removal. ControlsPanel shows the phase banner and South's hand, while BiddingModal,
 * GameModalHost and ScreenMomentHost are layered above the table. Each effect writes its
 * "previous" value as its last step, so the next change is compared against the state that was
 * just handled.
 */
package com.dordavex.ui.screens

import android.animation.ValueAnimator
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp
import com.dordavex.engine.Card
import com.dordavex.engine.GamePhase
import com.dordavex.engine.MomentumEvaluator
import com.dordavex.engine.PlayedCard
import com.dordavex.engine.Rank
import com.dordavex.engine.Seat
import com.dordavex.engine.SpadesEngine
import com.dordavex.engine.Suit
import com.dordavex.engine.Team
import com.dordavex.engine.TeamContractState
import com.dordavex.ui.components.BiddingModal
import com.dordavex.ui.components.GradedCardMoment
import com.dordavex.ui.components.TableFeltBackground
import com.dordavex.ui.effects.ConfettiStyle
import com.dordavex.ui.effects.GameEffectConfig
import com.dordavex.ui.effects.GameEffectEvent
import com.dordavex.ui.effects.ScreenMomentHost
import com.dordavex.ui.effects.ScreenMomentTrigger
import com.dordavex.ui.effects.VignetteTone
import com.dordavex.ui.effects.WinnerChangeReason
import com.dordavex.ui.effects.deriveBidRevealEvents
import com.dordavex.ui.effects.deriveBostonEvent
import com.dordavex.ui.effects.deriveContractProgressEvent
import com.dordavex.ui.effects.deriveCurrentWinnerChangedEvent
import com.dordavex.ui.effects.deriveDealerPassedEvent
import com.dordavex.ui.effects.deriveLeadSuitEvent
import com.dordavex.ui.effects.deriveNilBrokenEvent
import com.dordavex.ui.effects.deriveNilResults
import com.dordavex.ui.effects.deriveNilStillAliveEvents
import com.dordavex.ui.effects.deriveScoreEffects
import com.dordavex.ui.effects.deriveSloughEvent
import com.dordavex.ui.effects.isBostonMoment
import com.dordavex.ui.effects.isCutPlay
import com.dordavex.ui.effects.isOvercutPlay
import com.dordavex.ui.effects.isVictoryConfetti
import com.dordavex.ui.effects.shouldTriggerShatterShake
import com.dordavex.ui.gamekit.CardGradeGlow
import com.dordavex.ui.gamekit.GameModalHost
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.biddingOrderFromDealer
import com.dordavex.ui.gamekit.biddingPanelContext
import com.dordavex.ui.gamekit.partnerSeatFor
import com.dordavex.ui.theme.SpadesThemeTokens
import com.dordavex.viewmodel.GameUiState
import kotlinx.coroutines.delay
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.dordavex.ui.effects.durationMsFor
import com.dordavex.ui.effects.resolveScreenMoment
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.dordavex.ui.components.GameTable
import com.dordavex.ui.effects.GameEffectsHost
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import com.dordavex.ui.gamekit.DordaVexType
import com.dordavex.ui.theme.SpadesVisuals
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.Icon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.dordavex.R
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.pixelAssetBackground
import com.dordavex.ui.gamekit.rememberUiClickSound
import androidx.compose.foundation.border
import com.dordavex.ui.components.SuitAccordionHand
import com.dordavex.ui.gamekit.activeTurnBannerLabel
import com.dordavex.ui.gamekit.biddingBannerLabel
import com.dordavex.ui.gamekit.PhaseBanner
import com.dordavex.ui.gamekit.PhaseBannerTone
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.ui.graphics.Brush
import com.dordavex.ui.gamekit.GameButton
import com.dordavex.ui.gamekit.GamePanel
import com.dordavex.ui.gamekit.GamePanelVariant

/**
 * Gates InsetsDebugOverlay; while false the overlay returns before composing anything.
 */
private const val DEBUG_INSETS = false
/**
 * Floor for the top inset, so the layout keeps this much room even when every system inset reports
 * zero.
 */
private val GameplayMinimumTopInset = 32.dp
/**
 * Breathing space added on top of each safe-area inset on all four sides of the gameplay area.
 */
private val GameplayOuterPadding = 10.dp

// Winner of a complete trick if it took the trick with a card of pip 5 or lower
// without cutting or overcutting.
private fun cheapTrickWinningCard(trick: List<PlayedCard>): PlayedCard? {
    // Only a complete trick counts, so a shorter list returns null before determineTrickWinner or
    // first() runs, and an empty list never reaches first().
    if (trick.size != 4) return null
    // The led suit is the suit of the first card. The engine returns a seat, which is mapped back
    // to its play by index.
    val winner = SpadesEngine.determineTrickWinner(trick, trick.first().card.suit)
    val winningIndex = trick.indexOfFirst { it.seat == winner }
    if (winningIndex < 0) return null
    val winningPlay = trick[winningIndex]
    // Example: a winning six has pip 6 > 5 and returns null, while a winning five has pip 5 and
    // goes on to the cut checks.
    if (winningPlay.card.rank.pip > 5) return null
    // Only the cards played before the winning card are passed on, because a cut or overcut is
    // judged against what was on the table when that card landed.
    val previous = trick.take(winningIndex)
    return if (!isCutPlay(winningPlay, previous) && !isOvercutPlay(winningPlay, previous)) winningPlay else null
}

/**
 * Every user action leaves through a callback. All screen-local memory lives in the remember cells
 * below, so it survives recomposition but starts fresh when the screen leaves composition.
 */
@Composable
fun LocalGameScreen(
    ui: GameUiState,
    onPlayCard: (Card) -> Unit,
    onToggleSuit: (Suit) -> Unit,
    onBid: (Int) -> Unit,
    onInvalidTap: (String) -> Unit,
    onNextHand: () -> Unit,
    onPause: () -> Unit,
    onResume: () -> Unit,
    onContinueTeamBidAnnounce: () -> Unit,
    onConfirmPendingPlay: () -> Unit,
    onCancelPendingPlay: () -> Unit,
    onContinueAfterInterrupt: () -> Unit,
    onReturnToMenu: () -> Unit,
    onVisitMarketplace: () -> Unit = {},
    onRematchRequested: () -> Unit,
    onRematchConfirmed: () -> Unit,
    onRematchCancelled: () -> Unit,
    onDealSequenceFinished: (Int) -> Unit,
    onMessageConsumed: () -> Unit,
    /** Called when a full-screen moment opens. */
    onHoldForMoment: (Long) -> Unit = {},
    /** Opens the completed-hand review. */
    onReviewPlays: () -> Unit = {},
    /** Exits match review. */
    onDismissMatchReview: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val visuals = SpadesThemeTokens.visuals
    val haptics = LocalHapticFeedback.current
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    val configuration = LocalConfiguration.current
    // Orientation is judged from the configuration's dp size, so a square screen counts as
    // portrait.
    val isLandscape = configuration.screenWidthDp > configuration.screenHeightDp

    // The raw pixel insets are kept separately because InsetsDebugOverlay prints them beside their
    // dp values.
    val statusTopPx = WindowInsets.statusBars.getTop(density)
    val safeTopPx = WindowInsets.safeDrawing.getTop(density)
    val systemTopPx = WindowInsets.systemBars.getTop(density)
    val safeLeftPx = WindowInsets.safeDrawing.getLeft(density, layoutDirection)
    val safeRightPx = WindowInsets.safeDrawing.getRight(density, layoutDirection)
    val safeBottomPx = WindowInsets.safeDrawing.getBottom(density)

    // The largest of the three top insets wins, with the 32dp floor as a minimum. Example: 24dp on
    // all three insets gives 32dp, while a 48dp cutout inset gives 48dp.
    val topInset = maxOf(
        with(density) { statusTopPx.toDp() },
        with(density) { safeTopPx.toDp() },
        with(density) { systemTopPx.toDp() },
        GameplayMinimumTopInset,
    )
    // The side and bottom insets have no floor and are converted to dp as they are.
    val startInset = with(density) { safeLeftPx.toDp() }
    val endInset = with(density) { safeRightPx.toDp() }
    val bottomInset = with(density) { safeBottomPx.toDp() }

    // Read once on first composition because remember has no key, so a change to the system
    // animator setting while the screen is shown is not picked up.
    val animationsEnabled = remember { ValueAnimator.areAnimatorsEnabled() }
    // These three previous values serve only the haptic effects. The effect derivation keeps its
    // own copies further down, so the two groups never overwrite each other's comparison baseline.
    var previousTurn by remember { mutableStateOf(ui.game.turnSeat) }
    var previousTrickSize by remember { mutableIntStateOf(ui.game.currentTrick.size) }
    var previousPhase by remember { mutableStateOf(ui.game.phase) }

    // Effect system state.
    val effects = remember { mutableStateListOf<GameEffectEvent>() }
    // Source of event ids. It is pre-incremented at each use, so every event takes the next number
    // and GameEffectsHost can report a consumed event back by id.
    var effectIdCounter by remember { mutableLongStateOf(0L) }
    // Rebuilt on every recomposition from the current settings. A LaunchedEffect that is already
    // running keeps the config object it captured when it started.
    val effectConfig = GameEffectConfig(
        visualEffectsEnabled = ui.visualEffectsEnabled,
        soundEffectsEnabled = ui.soundEffectsEnabled,
        reducedMotion = ui.reducedMotion,
    )

    // Screen-shake signals — increment to fire a shake.
    var cutShakeSignal by remember { mutableIntStateOf(0) }   // cut, overcut
    var bigShakeSignal by remember { mutableIntStateOf(0) }   // shatter moments at hand end
    var leadChangeSignal by remember { mutableIntStateOf(0) }   // trick winner changed by a higher led-suit card
    // Bumped by showScreenMoment whenever the moment it shows is a BuzzerBeater.
    var buzzerBeaterSignal by remember { mutableIntStateOf(0) }
    // Only showScreenMoment writes this cell, and it always writes a non-null trigger, so the last
    // moment stays set until a newer one replaces it.
    var screenMoment by remember { mutableStateOf<ScreenMomentTrigger?>(null) }
    // Moment ids use their own counter, so effect events and screen moments never consume each
    // other's numbers.
    var screenMomentIdCounter by remember { mutableLongStateOf(0L) }
    // Card-anchored grade moment.
    var gradedCardMoment by remember { mutableStateOf<GradedCardMoment?>(null) }
    var bagSafeSignal by remember { mutableIntStateOf(0) }   // one bag short of the penalty threshold
    var cleanBidSignal by remember { mutableIntStateOf(0) }  // N/S made exactly their bid
    // Bumped at hand results when at least one nil seat survived after being alive with one trick
    // left, and only while visual effects are on.
    var nilOnWireSignal by remember { mutableIntStateOf(0) }
    // Nil seats that survived the hand after being alive with one trick left.
    // Reset at HandStarted.
    var nilOnWireSeats by remember { mutableStateOf<Set<Seat>>(emptySet()) }

    // Effect derivation state.
    var prevTrickSizeForEff by remember { mutableIntStateOf(ui.game.currentTrick.size) }
    var prevTurnForEff by remember { mutableStateOf(ui.game.turnSeat) }
    var prevPhaseForEff by remember { mutableStateOf(ui.game.phase) }
    // Compared at each new deal to decide whether a DealerPassed event is due.
    var prevDealerSeat by remember { mutableStateOf(ui.game.dealerSeat) }
    // Live nil seats that already emitted BrokenNil (so they don't re-fire each trick). Per-hand.
    var brokenNilSeats by remember { mutableStateOf<Set<Seat>>(emptySet()) }
    // Nil seats that were still alive with one trick remaining. Per-hand.
    var nilAliveAtOneSeats by remember { mutableStateOf<Set<Seat>>(emptySet()) }
    // ContractMade/ContractSecure detection: trick counts per team before current trick.
    var prevNsTricksForContract by remember { mutableIntStateOf(0) }
    var prevEwTricksForContract by remember { mutableIntStateOf(0) }
    // null until the first hand result of a game; later values are compared for lead flips.
    var wasNorthSouthLeading by remember { mutableStateOf<Boolean?>(null) }
    // Starts settled so GameModalHost is not held back before any moment has asked for a hold.
    var screenMomentSettled by remember { mutableStateOf(true) }

    // Shows the first candidate as the full-screen moment and returns it.
    fun showScreenMoment(candidates: List<ScreenMomentTrigger>): ScreenMomentTrigger? {
        // With visual effects off, nothing is shown, no hold is requested, and callers get null,
        // so moment-dependent follow-ups such as the shatter shake are skipped.
        if (!effectConfig.visualEffectsEnabled) return null
        // Only the first candidate is used, so the order in which callers append candidates is
        // their priority order.
        val moment = candidates.firstOrNull() ?: return null
        screenMoment = moment
        if (moment is ScreenMomentTrigger.BuzzerBeater) buzzerBeaterSignal++
        onHoldForMoment(moment.durationMsFor(reducedMotion = effectConfig.reducedMotion))
        return moment
    }

    // A new hold deadline cancels the previous wait and starts a new one, because LaunchedEffect
    // restarts when its key changes.
    LaunchedEffect(ui.momentHoldUntilMs) {
        // Measured against wall-clock time. Example: a deadline 1800 ms ahead leaves the screen
        // unsettled for 1800 ms, while a deadline already in the past settles it at once.
        val remaining = ui.momentHoldUntilMs - System.currentTimeMillis()
        screenMomentSettled = remaining <= 0L
        if (remaining > 0L) {
            delay(remaining)
            screenMomentSettled = true
        }
    }

    // A new message cancels the pending dismissal of the old one, so each toast gets its full 1300
    // ms. A change to null does nothing.
    LaunchedEffect(ui.toastMessage) {
        if (ui.toastMessage != null) {
            // "Long press" haptic — toast lands, then auto-dismiss after 1300 ms.
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            delay(1_300)
            onMessageConsumed()
        }
    }

    LaunchedEffect(ui.game.turnSeat) {
        // Fires only when the turn actually moves to South. On first composition previousTurn
        // already equals the current seat, so no haptic plays.
        if (ui.game.turnSeat != previousTurn && ui.game.turnSeat == Seat.SOUTH) {
            // "Tap" haptic — subtle cue that it's the player's turn.
            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
        previousTurn = ui.game.turnSeat
    }

    LaunchedEffect(ui.game.currentTrick.size) {
        // Any growth in the trick counts as a card landing.
        if (ui.game.currentTrick.size > previousTrickSize) {
            // "Tap" haptic — card lands in trick.
            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
        // A drop from four cards straight to an empty trick is read as the sweep to the winner.
        if (previousTrickSize == 4 && ui.game.currentTrick.isEmpty()) {
            // "Long press" haptic — trick sweeps to winner.
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        }
        // The graded-card glow is anchored to a card in the current trick, so it must not outlive
        // that trick.
        if (ui.game.currentTrick.isEmpty()) {
            // Clear the graded-card anchor when a fresh trick starts.
            gradedCardMoment = null
        }
        previousTrickSize = ui.game.currentTrick.size
    }

    // Each block below runs only on entry into its phase, because it compares against
    // previousPhase. A recomposition that stays in the same phase emits nothing.
    LaunchedEffect(ui.game.phase) {
        val curr = ui.game.phase
        // HandStarted: new hand dealt, emitted once per DEALING transition.
        if (curr == GamePhase.DEALING && previousPhase != GamePhase.DEALING) {
            // Two ids are consumed here, one for HandStarted and one for the dealer-passed check,
            // even when no DealerPassed event results.
            effects += GameEffectEvent.HandStarted(++effectIdCounter, ui.game.dealerSeat, ui.game.handNumber)
            // DealerPassed when the dealer seat moved since the last hand.
            val passedEvent = deriveDealerPassedEvent(
                currentDealer = ui.game.dealerSeat,
                previousDealer = prevDealerSeat,
                id = ++effectIdCounter,
            )
            if (passedEvent != null) effects += passedEvent
            // Stored only at a deal, so the next deal compares against the dealer of the previous
            // hand.
            prevDealerSeat = ui.game.dealerSeat
            // Per-hand resets: broken-nil seats re-arm, on-wire seats clear,
            // NilDangerAlive set clears, contract pace counters reset.
            brokenNilSeats = emptySet()
            nilAliveAtOneSeats = emptySet()
            nilOnWireSeats = emptySet()
            prevNsTricksForContract = 0
            prevEwTricksForContract = 0
            // The first hand of a game forgets who led the previous game, so the first hand result
            // only records the leader and cannot raise a LeadFlip.
            if (ui.game.handNumber == 1) wasNorthSouthLeading = null
        }

        if (curr == GamePhase.BID_REVEAL && previousPhase != GamePhase.BID_REVEAL) {
            // The derive call takes the first free id and returns the id after its last event.
            // Example: counter 10 passes 11; three events take 11 to 13 and return 14; the counter
            // becomes 13, so the next ++ yields 14.
            val (revealEvents, revealNextId) = deriveBidRevealEvents(
                ui.game.bids,
                ui.game.dealerSeat,
                Seat.SOUTH,
                effectIdCounter + 1L,
            )
            effects += revealEvents
            effectIdCounter = revealNextId - 1L
        }

        if (curr == GamePhase.TRICK_RESOLVING && previousPhase != GamePhase.TRICK_RESOLVING) {
            // The seat whose turn it is during TRICK_RESOLVING is taken as the trick's winner.
            val winner = ui.game.turnSeat
            val trick = ui.game.currentTrick
            // Each seat plays one card per trick, so filtering on the winner leaves that seat's
            // single card. The result is null when the winner has no card in the list.
            val winCard = ui.game.currentTrick
                .filter { it.seat == winner }
                .maxByOrNull { it.card.rank.pip }
                ?.card
            effects += GameEffectEvent.TrickWon(++effectIdCounter, winner, winCard)

            // Candidates are appended in priority order: NilCrushed, then SpadesBroken, Posterized
            // and CheapTrick. Only the first survives showScreenMoment.
            val momentCandidates = mutableListOf<ScreenMomentTrigger>()
            val tricksPlayed = ui.game.tricksPlayed
            // brokenNilSeats stops a seat that already broke nil this hand from firing again on
            // later tricks. An id is consumed even when no event results.
            val nilBroken = deriveNilBrokenEvent(
                winner,
                ui.game.bids,
                ui.game.tricksTaken,
                brokenNilSeats,
                tricksPlayed,
                ++effectIdCounter,
            )
            if (nilBroken != null) {
                effects += nilBroken
                brokenNilSeats = brokenNilSeats + winner
                // The crushed moment is kept for nil bids broken within the first two tricks of
                // the hand.
                if (tricksPlayed <= 2) {
                    momentCandidates += ScreenMomentTrigger.NilCrushed(++screenMomentIdCounter, winner)
                }
            }

            // The counter is only advanced when events came back, so an empty result leaves it
            // unchanged.
            val (nilAliveEvents, nilAliveNextId) = deriveNilStillAliveEvents(
                ui.game.bids,
                ui.game.tricksTaken,
                tricksPlayed,
                effectIdCounter + 1L,
            )
            effects += nilAliveEvents
            if (nilAliveEvents.isNotEmpty()) effectIdCounter = nilAliveNextId - 1L
            // Seats still alive with exactly one trick left are remembered until hand results,
            // where a successful nil from such a seat counts as "on the wire".
            nilAliveAtOneSeats = nilAliveAtOneSeats + nilAliveEvents
                .filter { it.tricksRemaining == 1 }
                .map { it.seat }

            val finalPlay = trick.lastOrNull()
            if (finalPlay != null) {
                val previousCards = trick.dropLast(1)
                // If the engine has already appended this trick to completedTricks, it is dropped,
                // so spadesBroken sees only the tricks before it.
                val completedBeforeTrick = if (ui.game.completedTricks.lastOrNull() == trick) {
                    ui.game.completedTricks.dropLast(1)
                } else {
                    ui.game.completedTricks
                }
                // A spade as the fourth card when spades were not yet broken before it marks the
                // moment spades broke.
                if (finalPlay.card.suit == Suit.SPADES &&
                    !SpadesEngine.spadesBroken(completedBeforeTrick, previousCards)
                ) {
                    momentCandidates += ScreenMomentTrigger.SpadesBroken(++screenMomentIdCounter, finalPlay.seat)
                }
                // The highest spade played before the final card. A Posterized moment needs that
                // spade to be a king that was then overcut.
                val beatenSpade = previousCards
                    .filter { it.card.suit == Suit.SPADES }
                    .maxByOrNull { it.card.rank.pip }
                if (isOvercutPlay(finalPlay, previousCards)) {
                    if (beatenSpade != null && beatenSpade.card.rank == Rank.KING) {
                        momentCandidates += ScreenMomentTrigger.Posterized(
                            ++screenMomentIdCounter,
                            beatenSpade.seat,
                            finalPlay.seat,
                        )
                    }
                }
            }
            // Checked on every resolved trick, independent of the spade checks above, but ranked
            // after them.
            val cheapWinner = cheapTrickWinningCard(trick)
            if (cheapWinner != null) {
                momentCandidates += ScreenMomentTrigger.CheapTrick(
                    ++screenMomentIdCounter,
                    cheapWinner.seat,
                    cheapWinner.card,
                )
            }

            // Team totals add both seats and count a missing map entry as 0. Example: North took 2
            // and South took 3, so N/S has 5; bids of 4 and 3 give 7.
            val nsCurrentTricks = Seat.entries
                .filter { it.team() == Team.NORTH_SOUTH }
                .sumOf { ui.game.tricksTaken[it] ?: 0 }
            val ewCurrentTricks = Seat.entries
                .filter { it.team() == Team.EAST_WEST }
                .sumOf { ui.game.tricksTaken[it] ?: 0 }
            val nsBid = Seat.entries
                .filter { it.team() == Team.NORTH_SOUTH }
                .sumOf { ui.game.bids[it] ?: 0 }
            val ewBid = Seat.entries
                .filter { it.team() == Team.EAST_WEST }
                .sumOf { ui.game.bids[it] ?: 0 }
            // Each team is compared with its count before this trick, so progress is judged trick
            // by trick rather than on totals alone.
            val nsProgress = deriveContractProgressEvent(
                "N/S",
                nsCurrentTricks,
                prevNsTricksForContract,
                nsBid,
                ++effectIdCounter,
            )
            if (nsProgress != null) effects += nsProgress
            val ewProgress = deriveContractProgressEvent(
                "E/W",
                ewCurrentTricks,
                prevEwTricksForContract,
                ewBid,
                ++effectIdCounter,
            )
            if (ewProgress != null) effects += ewProgress
            // Stored after both derive calls so the next trick compares against this trick's
            // totals.
            prevNsTricksForContract = nsCurrentTricks
            prevEwTricksForContract = ewCurrentTricks
            showScreenMoment(momentCandidates)
        }

        // Hand results and game over share one entry check. A move from HAND_RESULTS straight to
        // GAME_OVER does not run this block a second time.
        if ((curr == GamePhase.HAND_RESULTS || curr == GamePhase.GAME_OVER) &&
            previousPhase != GamePhase.HAND_RESULTS &&
            previousPhase != GamePhase.GAME_OVER
        ) {
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            val momentCandidates = mutableListOf<ScreenMomentTrigger>()
            // Victory confetti is the first candidate, so a won game outranks every other moment
            // of the hand.
            val gameOverEvent = if (curr == GamePhase.GAME_OVER) {
                val playerWon = ui.game.winner == Team.NORTH_SOUTH
                if (playerWon) {
                    momentCandidates += ScreenMomentTrigger.Confetti(++screenMomentIdCounter, ConfettiStyle.Victory)
                }
                GameEffectEvent.GameOver(++effectIdCounter, playerWon)
            } else {
                null
            }
            // Kept aside because the Boston event is only queued if the Boston moment does not win
            // the screen.
            var bostonEvent: GameEffectEvent.BostonAchieved? = null
            val score = ui.game.lastHandScore
            if (score != null) {
                // Only the N/S side of the score produces these events, and the E/W change is
                // added separately below.
                val (nsEvents, nsNextId) = deriveScoreEffects(score, Team.NORTH_SOUTH, effectIdCounter + 1L)
                effects += nsEvents
                effectIdCounter = nsNextId - 1L
                // madeContract is null when no RoundComplete event came back. In that case the
                // opponent-set confetti is considered instead.
                val madeContract = nsEvents
                    .filterIsInstance<GameEffectEvent.RoundComplete>()
                    .firstOrNull()
                    ?.madeContract
                if (madeContract == true) {
                    momentCandidates += ScreenMomentTrigger.Confetti(++screenMomentIdCounter, ConfettiStyle.ContractMade)
                } else if (madeContract == false) {
                    momentCandidates += ScreenMomentTrigger.Confetti(++screenMomentIdCounter, ConfettiStyle.Shatter)
                } else if (score.setTeams[Team.EAST_WEST] == true) {
                    momentCandidates += ScreenMomentTrigger.Confetti(++screenMomentIdCounter, ConfettiStyle.OpponentSet)
                }
                // A bag penalty on N/S adds a vignette after any confetti, so it only shows when
                // nothing above it was added.
                if ((score.bagPenaltyPoints[Team.NORTH_SOUTH] ?: 0) > 0) {
                    momentCandidates += ScreenMomentTrigger.Vignette(++screenMomentIdCounter, VignetteTone.BagPenalty)
                }
                val ewDelta = score.netHandPoints[Team.EAST_WEST] ?: 0
                // A delta of exactly 0 is flagged as non-negative, the same as a gain.
                effects += GameEffectEvent.ScoreDelta(++effectIdCounter, "E/W", ewDelta, ewDelta >= 0)

                val (nilEvents, nilNextId) = deriveNilResults(
                    ui.game.bids,
                    ui.game.tricksTaken,
                    effectIdCounter + 1L,
                )
                effects += nilEvents
                effectIdCounter = nilNextId - 1L
                // A LinkedHashSet keeps the seats in the order the nil results came back, without
                // duplicates.
                val wireSeats = nilEvents
                    .filterIsInstance<GameEffectEvent.NilResult>()
                    .filter { it.success && nilAliveAtOneSeats.contains(it.seat) }
                    .mapTo(LinkedHashSet()) { it.seat }
                nilOnWireSeats = wireSeats
                if (wireSeats.isNotEmpty() && effectConfig.visualEffectsEnabled) {
                    nilOnWireSignal++
                }

                // Example: a threshold of 10 with N/S at 9 bags and no penalty this hand gives 10
                // - 9 = 1, so the "one bag short" signal fires. updatedBags must hold an entry for
                // NORTH_SOUTH, or getValue throws.
                val threshold = score.bagThreshold
                if (effectConfig.visualEffectsEnabled && threshold != null) {
                    if ((score.bagPenaltyPoints[Team.NORTH_SOUTH] ?: 0) == 0 &&
                        threshold - score.updatedBags.getValue(Team.NORTH_SOUTH) == 1
                    ) {
                        bagSafeSignal++
                    }
                }
                // The signal fires only on an exact make, such as bidding 7 and taking 7. Taking 8
                // makes the contract but does not fire it.
                if (effectConfig.visualEffectsEnabled &&
                    score.madeContracts[Team.NORTH_SOUTH] == true &&
                    score.teamTricks[Team.NORTH_SOUTH] == score.teamBids[Team.NORTH_SOUTH]
                ) {
                    cleanBidSignal++
                }

                // An id is consumed even when no Boston is achieved.
                val achieved = deriveBostonEvent(score, Team.NORTH_SOUTH, ++effectIdCounter)
                bostonEvent = if (achieved != null) {
                    momentCandidates += ScreenMomentTrigger.Boston(++screenMomentIdCounter, achieved.isPlayerTeam)
                    achieved
                } else {
                    null
                }

                // The comparison is strict, so a tie counts as N/S not leading. Example: N/S led
                // before and now has 240 against 250, so the lead flips to E/W.
                val isNorthSouthLeading =
                    score.updatedScores.getValue(Team.NORTH_SOUTH) > score.updatedScores.getValue(Team.EAST_WEST)
                // A flip needs a recorded earlier leader, so the first result after
                // wasNorthSouthLeading is reset only records it.
                if (wasNorthSouthLeading != null && wasNorthSouthLeading != isNorthSouthLeading) {
                    momentCandidates += ScreenMomentTrigger.LeadFlip(
                        ++screenMomentIdCounter,
                        if (isNorthSouthLeading) Team.NORTH_SOUTH else Team.EAST_WEST,
                    )
                }
                wasNorthSouthLeading = isNorthSouthLeading

                // Last trick of a full 13-trick hand.
                val finalTrick = ui.game.completedTricks.lastOrNull()
                    ?.takeIf { ui.game.tricksPlayed == 13 && it.size == 4 }
                // A full hand always adds a BuzzerBeater, placed after all the hand-level moments,
                // so it shows only when nothing earlier in the list was added.
                if (finalTrick != null) {
                    val finalWinner = SpadesEngine.determineTrickWinner(finalTrick, finalTrick.first().card.suit)
                    momentCandidates += ScreenMomentTrigger.BuzzerBeater(++screenMomentIdCounter, finalWinner)
                    val finalPlay = finalTrick.last()
                    val previousCards = finalTrick.dropLast(1)
                    // The final trick is assumed to be the last entry of completedTricks here, so
                    // it is dropped before asking whether spades were already broken.
                    val completedBeforeFinal = ui.game.completedTricks.dropLast(1)
                    if (finalPlay.card.suit == Suit.SPADES &&
                        !SpadesEngine.spadesBroken(completedBeforeFinal, previousCards)
                    ) {
                        momentCandidates += ScreenMomentTrigger.SpadesBroken(++screenMomentIdCounter, finalPlay.seat)
                    }
                    val beatenSpade = previousCards
                        .filter { it.card.suit == Suit.SPADES }
                        .maxByOrNull { it.card.rank.pip }
                    if (isOvercutPlay(finalPlay, previousCards)) {
                        if (beatenSpade != null && beatenSpade.card.rank == Rank.KING) {
                            momentCandidates += ScreenMomentTrigger.Posterized(
                                ++screenMomentIdCounter,
                                beatenSpade.seat,
                                finalPlay.seat,
                            )
                        }
                    }
                    val cheapWinner = cheapTrickWinningCard(finalTrick)
                    if (cheapWinner != null) {
                        momentCandidates += ScreenMomentTrigger.CheapTrick(
                            ++screenMomentIdCounter,
                            cheapWinner.seat,
                            cheapWinner.card,
                        )
                    }
                }
            }
            // The trigger actually shown decides the follow-ups below, and it is null when visual
            // effects are off or no candidate was added.
            val resolvedMoment = showScreenMoment(momentCandidates)
            // The heavy shake follows the moment that won, not every candidate that was collected.
            if (shouldTriggerShatterShake(resolvedMoment)) {
                bigShakeSignal++
            }
            // The game-over event is skipped when victory confetti is on screen, so the win is not
            // celebrated twice.
            if (gameOverEvent != null && !isVictoryConfetti(resolvedMoment)) {
                effects += gameOverEvent
            }
            val boston = bostonEvent
            if (boston != null) {
                if (!isBostonMoment(resolvedMoment)) effects += boston
            }
        }

        // A timeout offers a single candidate, so it shows whenever visual effects are on.
        if (curr == GamePhase.TURN_TIMEOUT && previousPhase != GamePhase.TURN_TIMEOUT) {
            showScreenMoment(
                listOf(ScreenMomentTrigger.Vignette(++screenMomentIdCounter, VignetteTone.Timeout)),
            )
        }
        previousPhase = curr
    }

    // This effect shares its key with the haptic effect above but keeps its own previous size, and
    // it classifies each card as it lands.
    LaunchedEffect(ui.game.currentTrick.size) {
        val newSize = ui.game.currentTrick.size
        // Only growth counts. The reset to 0 after a sweep emits nothing and just stores the new
        // size.
        if (newSize > prevTrickSizeForEff && newSize > 0) {
            val trick = ui.game.currentTrick
            val newCard = trick.lastOrNull()
            if (newCard != null) {
                val prevCards = trick.dropLast(1)
                val isCut = isCutPlay(newCard, prevCards)
                val isOvercut = isOvercutPlay(newCard, prevCards)
                // The checks run in a fixed order: lead, then overcut, then cut, then slough, then
                // a plain card play. So an overcut is never also reported as a cut.
                val isLead = prevCards.isEmpty()
                val nextId = ++effectIdCounter
                val event: GameEffectEvent = if (isLead) {
                    // A lead is expected to always yield a lead-suit event, and the !! turns a
                    // null result into an exception.
                    deriveLeadSuitEvent(newCard, prevCards, nextId)!!
                } else if (isOvercut) {
                    // The highest earlier spade is the card being overcut, and its seat goes into
                    // the event. A plain cut passes null because no spade was beaten.
                    val overcutSpade = prevCards
                        .filter { it.card.suit == Suit.SPADES }
                        .maxByOrNull { it.card.rank.pip }
                    GameEffectEvent.OvercutPlayed(nextId, newCard.seat, newCard.card, overcutSpade?.seat)
                } else if (isCut) {
                    GameEffectEvent.CutPlayed(nextId, newCard.seat, newCard.card, null)
                } else {
                    deriveSloughEvent(newCard, prevCards, nextId)
                        ?: GameEffectEvent.CardPlayed(nextId, newCard.seat, newCard.card, newCard.seat == Seat.SOUTH)
                }
                effects += event
                // The cut shake fires for the card itself, whether or not a screen moment follows.
                if (isCut || isOvercut) {
                    cutShakeSignal++
                }
                // A separate id is taken for the winner-change check, even when it returns null.
                val winnerChange = deriveCurrentWinnerChangedEvent(newCard, prevCards, ++effectIdCounter)
                if (winnerChange != null) {
                    effects += winnerChange
                    // Only a takeover by a higher card of the led suit bumps leadChangeSignal, and
                    // only while visual effects are on.
                    if (winnerChange.reason == WinnerChangeReason.HigherLedSuit && effectConfig.visualEffectsEnabled) {
                        leadChangeSignal++
                    }
                }
                // The completed trick is handled by the TRICK_RESOLVING phase.
                if (newSize < 4) {
                    // For cards one to three, completedTricks does not yet hold the current trick,
                    // so it is passed to spadesBroken as it is. Spades broken comes first in this
                    // list, then Posterized.
                    val momentCandidates = mutableListOf<ScreenMomentTrigger>()
                    if (newCard.card.suit == Suit.SPADES &&
                        !SpadesEngine.spadesBroken(ui.game.completedTricks, prevCards)
                    ) {
                        momentCandidates += ScreenMomentTrigger.SpadesBroken(++screenMomentIdCounter, newCard.seat)
                    }
                    val beatenSpade = prevCards
                        .filter { it.card.suit == Suit.SPADES }
                        .maxByOrNull { it.card.rank.pip }
                    if (isOvercut) {
                        if (beatenSpade != null && beatenSpade.card.rank == Rank.KING) {
                            momentCandidates += ScreenMomentTrigger.Posterized(
                                ++screenMomentIdCounter,
                                beatenSpade.seat,
                                newCard.seat,
                            )
                        }
                    }
                    showScreenMoment(momentCandidates)
                }
            }
        }
        // Written on every run, including when the trick empties, so the next card is compared
        // against the right size.
        prevTrickSizeForEff = newSize
    }

    LaunchedEffect(ui.game.turnSeat, ui.game.phase) {
        val isSouthPlaying = ui.game.turnSeat == Seat.SOUTH && ui.game.phase == GamePhase.PLAYING
        // HumanTurnStarted fires once on entry into South's playing turn, not on every
        // recomposition during it.
        val wasNotSouthPlaying = !(prevTurnForEff == Seat.SOUTH && prevPhaseForEff == GamePhase.PLAYING)
        if (isSouthPlaying && wasNotSouthPlaying) {
            effects += GameEffectEvent.HumanTurnStarted(
                ++effectIdCounter,
                ui.game.currentTrick.firstOrNull()?.card?.suit,
                ui.game.currentTrick.isEmpty(),
            )
        }
        prevTurnForEff = ui.game.turnSeat
        prevPhaseForEff = ui.game.phase
    }

    // Keyed on the graded play's id, so the same grade is not emitted twice, and a null grade
    // leaves the effect doing nothing.
    LaunchedEffect(ui.lastGradedPlay?.id) {
        val graded = ui.lastGradedPlay ?: return@LaunchedEffect
        // GOOD plays emit nothing at all. MISTAKE emits the event but gets no card glow.
        if (graded.grade == MomentumEvaluator.PlayGrade.GOOD) return@LaunchedEffect
        effects += GameEffectEvent.PlayGraded(++effectIdCounter, graded.grade, graded.label)
        val glow = when (graded.grade) {
            MomentumEvaluator.PlayGrade.GREAT -> CardGradeGlow.GREAT
            MomentumEvaluator.PlayGrade.BLUNDER -> CardGradeGlow.BLUNDER
            MomentumEvaluator.PlayGrade.GOOD, MomentumEvaluator.PlayGrade.MISTAKE -> null
        }
        val gradedCard = graded.card
        // The glow needs a card to anchor to and visual effects on, and the trick-size effect
        // clears it when the next trick starts.
        if (glow != null && gradedCard != null && effectConfig.visualEffectsEnabled) {
            gradedCardMoment = GradedCardMoment(graded.id, gradedCard, glow)
        }
    }

    // Every graded bid is emitted, good or bad, once per id.
    LaunchedEffect(ui.lastGradedBid?.id) {
        val graded = ui.lastGradedBid ?: return@LaunchedEffect
        effects += GameEffectEvent.BidGraded(++effectIdCounter, graded.grade, graded.label)
    }

    // Legal cards are computed only on South's playing turn, and otherwise the list is empty, so
    // the hand offers nothing to play.
    val legalCards = if (ui.game.phase == GamePhase.PLAYING && ui.game.turnSeat == Seat.SOUTH) {
        SpadesEngine.legalCards(
            ui.localHand,
            ui.game.currentTrick,
            ui.game.settings,
            SpadesEngine.spadesBroken(ui.game.completedTricks, ui.game.currentTrick),
        )
    } else {
        emptyList()
    }
    val teamContracts = SpadesEngine.teamContractState(ui.game)
    val humanSeatModal = Seat.SOUTH
    val partnerSeatModal = partnerSeatFor(humanSeatModal)
    val bidOrderModal = biddingOrderFromDealer(ui.game.dealerSeat)
    // The bidding modal is shown only when it is South's turn to bid, and the allowed bids are
    // computed only then.
    val isBiddingModalVisible = ui.game.phase == GamePhase.BIDDING && ui.game.turnSeat == Seat.SOUTH
    val allowedBidsModal = if (isBiddingModalVisible) {
        SpadesEngine.availableBidsForSeat(ui.game, Seat.SOUTH).toSet()
    } else {
        emptySet()
    }
    val biddingContextModal = if (isBiddingModalVisible) {
        // The context is a pair, and its first and second parts are passed to BiddingModal
        // separately below.
        biddingPanelContext(ui.game.turnSeat, humanSeatModal, partnerSeatModal, bidOrderModal, ui.game.bids)
    } else {
        null
    }

    // Children are drawn in order, so the felt is at the back, then the scrim and gameplay, then
    // the debug text, the bidding modal, the modal host and, on top, the screen moment.
    Box(modifier = modifier.fillMaxSize()) {
        TableFeltBackground(ui.game.tableSeed, Modifier.fillMaxSize())
        // Scrim behind the status bar area.
        Box(
            Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(topInset)
                .background(Color(0xCC061226)),
        )
        // Example: a 32dp top inset plus the 10dp outer padding gives 42dp of top padding.
        Box(
            Modifier
                .fillMaxSize()
                .padding(
                    start = GameplayOuterPadding + startInset,
                    top = GameplayOuterPadding + topInset,
                    end = GameplayOuterPadding + endInset,
                    bottom = GameplayOuterPadding + bottomInset,
                ),
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            ) {
                // BoxWithConstraints gives LocalGameBoxContent the width of this weighted area,
                // which it uses to choose between the portrait and wide layouts.
                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                ) {
                    LocalGameBoxContent(
                        isLandscape = isLandscape,
                        ui = ui,
                        teamContracts = teamContracts,
                        animationsEnabled = animationsEnabled,
                        onDealSequenceFinished = onDealSequenceFinished,
                        onPause = onPause,
                        effects = effects,
                        effectConfig = effectConfig,
                        cutShakeSignal = cutShakeSignal,
                        bigShakeSignal = bigShakeSignal,
                        leadChangeSignal = leadChangeSignal,
                        buzzerBeaterSignal = buzzerBeaterSignal,
                        gradedCardMoment = gradedCardMoment,
                        nilOnWireSeats = nilOnWireSeats,
                        nilOnWireSignal = nilOnWireSignal,
                        bagSafeSignal = bagSafeSignal,
                        cleanBidSignal = cleanBidSignal,
                        legalCards = legalCards,
                        onToggleSuit = onToggleSuit,
                        haptics = haptics,
                        onPlayCard = onPlayCard,
                        onInvalidTap = onInvalidTap,
                    )
                }
            }
            // The toast sits inside the padded box, so it stays above the bottom inset.
            AnimatedVisibility(
                visible = ui.toastMessage != null,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                ToastContent(ui = ui, visuals = visuals)
            }
        }
        InsetsDebugOverlay(
            DEBUG_INSETS,
            statusTopPx,
            safeTopPx,
            systemTopPx,
            topInset,
            Modifier.align(Alignment.TopStart),
        )
        // The bid callback plays the long-press haptic before passing the bid on.
        BiddingModal(
            isBiddingModalVisible,
            ui.localHand,
            ui.game.bids,
            bidOrderModal,
            ui.game.turnSeat,
            humanSeatModal,
            partnerSeatModal,
            ui.game.dealerSeat,
            allowedBidsModal,
            ui.game.settings,
            ui.game.teamScores,
            ui.game.teamBags,
            biddingContextModal?.first,
            biddingContextModal?.second,
            { bid ->
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                onBid(bid)
            },
        )
        // screenMomentSettled lets the modal host wait until a full-screen moment's hold has run
        // out.
        GameModalHost(
            ui,
            screenMomentSettled,
            onNextHand,
            onResume,
            onContinueTeamBidAnnounce,
            onConfirmPendingPlay,
            onCancelPendingPlay,
            onContinueAfterInterrupt,
            onReturnToMenu,
            onVisitMarketplace,
            onRematchRequested,
            onRematchConfirmed,
            onRematchCancelled,
            onReviewPlays,
            onDismissMatchReview,
        )
        // Receives the last shown trigger and the equipped animation skins from the wallet.
        ScreenMomentHost(
            screenMoment,
            effectConfig,
            Modifier.fillMaxSize(),
            ui.wallet.equippedAnimationSkins,
        )
    }
}

// Small read and write helpers for the Compose state cells used by the local game screen,
// plus the routine that picks and shows a screen moment.

private fun readPreviousTurn(previousTurn: MutableState<Seat>): Seat = previousTurn.value

private fun writePreviousTurn(previousTurn: MutableState<Seat>, seat: Seat) {
    previousTurn.value = seat
}

private fun readPreviousTrickSize(previousTrickSize: MutableIntState): Int = previousTrickSize.intValue

private fun writePreviousTrickSize(previousTrickSize: MutableIntState, size: Int) {
    previousTrickSize.intValue = size
}

private fun readPreviousPhase(previousPhase: MutableState<GamePhase>): GamePhase = previousPhase.value

private fun writePreviousPhase(previousPhase: MutableState<GamePhase>, phase: GamePhase) {
    previousPhase.value = phase
}

private fun readEffectIdCounter(effectIdCounter: MutableLongState): Long = effectIdCounter.longValue

private fun writeEffectIdCounter(effectIdCounter: MutableLongState, value: Long) {
    effectIdCounter.longValue = value
}

private fun readCutShakeSignal(cutShakeSignal: MutableIntState): Int = cutShakeSignal.intValue

private fun writeCutShakeSignal(cutShakeSignal: MutableIntState, value: Int) {
    cutShakeSignal.intValue = value
}

private fun readBigShakeSignal(bigShakeSignal: MutableIntState): Int = bigShakeSignal.intValue

private fun writeBigShakeSignal(bigShakeSignal: MutableIntState, value: Int) {
    bigShakeSignal.intValue = value
}

private fun readLeadChangeSignal(leadChangeSignal: MutableIntState): Int = leadChangeSignal.intValue

private fun writeLeadChangeSignal(leadChangeSignal: MutableIntState, value: Int) {
    leadChangeSignal.intValue = value
}

private fun readBuzzerBeaterSignal(buzzerBeaterSignal: MutableIntState): Int = buzzerBeaterSignal.intValue

private fun writeBuzzerBeaterSignal(buzzerBeaterSignal: MutableIntState, value: Int) {
    buzzerBeaterSignal.intValue = value
}

private fun readScreenMoment(screenMoment: MutableState<ScreenMomentTrigger?>): ScreenMomentTrigger? = screenMoment.value

private fun writeScreenMoment(screenMoment: MutableState<ScreenMomentTrigger?>, trigger: ScreenMomentTrigger?) {
    screenMoment.value = trigger
}

private fun readScreenMomentIdCounter(screenMomentIdCounter: MutableLongState): Long = screenMomentIdCounter.longValue

private fun writeScreenMomentIdCounter(screenMomentIdCounter: MutableLongState, value: Long) {
    screenMomentIdCounter.longValue = value
}

private fun readGradedCardMoment(gradedCardMoment: MutableState<GradedCardMoment?>): GradedCardMoment? =
    gradedCardMoment.value

private fun writeGradedCardMoment(
    gradedCardMoment: MutableState<GradedCardMoment?>,
    moment: GradedCardMoment?,
) {
    gradedCardMoment.value = moment
}

private fun readBagSafeSignal(bagSafeSignal: MutableIntState): Int = bagSafeSignal.intValue

private fun writeBagSafeSignal(bagSafeSignal: MutableIntState, value: Int) {
    bagSafeSignal.intValue = value
}

private fun readCleanBidSignal(cleanBidSignal: MutableIntState): Int = cleanBidSignal.intValue

private fun writeCleanBidSignal(cleanBidSignal: MutableIntState, value: Int) {
    cleanBidSignal.intValue = value
}

private fun readNilOnWireSignal(nilOnWireSignal: MutableIntState): Int = nilOnWireSignal.intValue

private fun writeNilOnWireSignal(nilOnWireSignal: MutableIntState, value: Int) {
    nilOnWireSignal.intValue = value
}

private fun readNilOnWireSeats(nilOnWireSeats: MutableState<Set<Seat>>): Set<Seat> = nilOnWireSeats.value

private fun writeNilOnWireSeats(nilOnWireSeats: MutableState<Set<Seat>>, set: Set<Seat>) {
    nilOnWireSeats.value = set
}

private fun readPrevTrickSizeForEff(prevTrickSizeForEff: MutableIntState): Int = prevTrickSizeForEff.intValue

private fun writePrevTrickSizeForEff(prevTrickSizeForEff: MutableIntState, value: Int) {
    prevTrickSizeForEff.intValue = value
}

private fun readPrevTurnForEff(prevTurnForEff: MutableState<Seat>): Seat = prevTurnForEff.value

private fun writePrevTurnForEff(prevTurnForEff: MutableState<Seat>, seat: Seat) {
    prevTurnForEff.value = seat
}

private fun readPrevPhaseForEff(prevPhaseForEff: MutableState<GamePhase>): GamePhase = prevPhaseForEff.value

private fun writePrevPhaseForEff(prevPhaseForEff: MutableState<GamePhase>, phase: GamePhase) {
    prevPhaseForEff.value = phase
}

private fun readPrevDealerSeat(prevDealerSeat: MutableState<Seat>): Seat = prevDealerSeat.value

private fun writePrevDealerSeat(prevDealerSeat: MutableState<Seat>, seat: Seat) {
    prevDealerSeat.value = seat
}

private fun readBrokenNilSeats(brokenNilSeats: MutableState<Set<Seat>>): Set<Seat> = brokenNilSeats.value

private fun writeBrokenNilSeats(brokenNilSeats: MutableState<Set<Seat>>, set: Set<Seat>) {
    brokenNilSeats.value = set
}

private fun readNilAliveAtOneSeats(nilAliveAtOneSeats: MutableState<Set<Seat>>): Set<Seat> =
    nilAliveAtOneSeats.value

private fun writeNilAliveAtOneSeats(nilAliveAtOneSeats: MutableState<Set<Seat>>, set: Set<Seat>) {
    nilAliveAtOneSeats.value = set
}

private fun readPrevNsTricksForContract(prevNsTricksForContract: MutableIntState): Int =
    prevNsTricksForContract.intValue

private fun writePrevNsTricksForContract(prevNsTricksForContract: MutableIntState, value: Int) {
    prevNsTricksForContract.intValue = value
}

private fun readPrevEwTricksForContract(prevEwTricksForContract: MutableIntState): Int =
    prevEwTricksForContract.intValue

private fun writePrevEwTricksForContract(prevEwTricksForContract: MutableIntState, value: Int) {
    prevEwTricksForContract.intValue = value
}

// Null until a leader has been seen.
private fun readWasNorthSouthLeading(wasNorthSouthLeading: MutableState<Boolean?>): Boolean? =
    wasNorthSouthLeading.value

private fun writeWasNorthSouthLeading(wasNorthSouthLeading: MutableState<Boolean?>, value: Boolean?) {
    wasNorthSouthLeading.value = value
}

private fun readScreenMomentSettled(screenMomentSettled: MutableState<Boolean>): Boolean =
    screenMomentSettled.value

private fun writeScreenMomentSettled(screenMomentSettled: MutableState<Boolean>, value: Boolean) {
    screenMomentSettled.value = value
}

private fun showScreenMoment(
    effectConfig: GameEffectConfig,
    onHoldForMoment: (Long) -> Unit,
    screenMoment: MutableState<ScreenMomentTrigger?>,
    buzzerBeaterSignal: MutableIntState,
    candidates: List<ScreenMomentTrigger>,
): ScreenMomentTrigger? {
    val trigger = candidates.resolveScreenMoment() ?: return null
    writeScreenMoment(screenMoment, trigger)
    if (trigger is ScreenMomentTrigger.BuzzerBeater) writeBuzzerBeaterSignal(buzzerBeaterSignal, readBuzzerBeaterSignal(buzzerBeaterSignal) + 1)
    if (effectConfig.visualEffectsEnabled) {
        onHoldForMoment(trigger.durationMsFor(reducedMotion = effectConfig.reducedMotion))
    }
    return trigger
}

// Lays out the table, the effects host and the controls in a portrait column or a landscape row,
// chosen by the screen orientation and the available width.
@Composable
private fun BoxWithConstraintsScope.LocalGameBoxContent(
    isLandscape: Boolean,
    ui: GameUiState,
    teamContracts: Map<Team, TeamContractState>,
    animationsEnabled: Boolean,
    onDealSequenceFinished: (Int) -> Unit,
    onPause: () -> Unit,
    effects: SnapshotStateList<GameEffectEvent>,
    effectConfig: GameEffectConfig,
    cutShakeSignal: Int,
    bigShakeSignal: Int,
    leadChangeSignal: Int,
    buzzerBeaterSignal: Int,
    gradedCardMoment: GradedCardMoment?,
    nilOnWireSeats: Set<Seat>,
    nilOnWireSignal: Int,
    bagSafeSignal: Int,
    cleanBidSignal: Int,
    legalCards: List<Card>,
    onToggleSuit: (Suit) -> Unit,
    haptics: HapticFeedback,
    onPlayCard: (Card) -> Unit,
    onInvalidTap: (String) -> Unit,
) {
    // Wider screens get the side-by-side layout even in portrait.
    val isTablet = maxWidth > 840.dp
    // The column layout is used only when the screen is in portrait and narrower than 840dp. A
    // landscape screen, or a portrait one wider than that, gets the side-by-side row.
    if (!isLandscape && !isTablet) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            horizontalAlignment = Alignment.Start,
        ) {
            // The table box takes all height left over after ControlsPanel, because of weight(1f).
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
            GameTable(
                modifier = Modifier.fillMaxSize(),
                northName = "North",
                eastName = "East",
                southName = "You",
                westName = "West",
                localSeat = Seat.SOUTH,
                turnSeat = ui.game.turnSeat,
                currentTrick = ui.game.currentTrick,
                bids = ui.game.bids,
                tricksTaken = ui.game.tricksTaken,
                teamScores = ui.game.teamScores,
                contracts = teamContracts,
                tricksPlayed = ui.game.tricksPlayed,
                gamePhase = ui.game.phase,
                handNumber = ui.game.handNumber,
                closeSpeed = ui.trickCloseSpeed,
                showTricks = animationsEnabled,
                cutShakeSignal = cutShakeSignal,
                bigShakeSignal = bigShakeSignal,
                leadChangeSignal = leadChangeSignal,
                buzzerBeaterSignal = buzzerBeaterSignal,
                gradedCard = gradedCardMoment,
                nilOnWireSeats = nilOnWireSeats,
                nilOnWireSignal = nilOnWireSignal,
                bagSafeSignal = bagSafeSignal,
                cleanBidSignal = cleanBidSignal,
                cinematicEffectsEnabled = ui.visualEffectsEnabled,
                reduceMotion = ui.reducedMotion,
                teamBags = ui.game.teamBags,
                dealerSeat = ui.game.dealerSeat,
                targetScore = ui.game.settings.targetScore,
                showBagCounters = ui.game.settings.bagPenaltyEnabled,
                setStreaks = ui.game.teamSetStreaks,
                setThreat = ui.game.settings.setStreakAutoLoseThreshold.consecutiveSets,
                momentumScores = ui.game.teamMomentum,
                showMomentum = ui.game.settings.momentumEnabled,
                seatPlayerIds = mapOf(
                    Seat.NORTH to "bot_north",
                    Seat.EAST to "bot_east",
                    Seat.SOUTH to ui.selectedAvatarId,
                    Seat.WEST to "bot_west",
                ),
                onDealSequenceFinished = onDealSequenceFinished,
            )

            // The pause chip is hidden while paused and on the match results.
            if (ui.game.phase != GamePhase.PAUSED && ui.game.phase != GamePhase.MATCH_RESULTS) {
                PauseControlRow(
                    onPause,
                    Modifier.align(Alignment.BottomEnd).padding(DordaVexSpacing.md),
                )
            }
            // Drawn after the table in the same box, so effect overlays sit above the table art.
            // The remembered callback never changes, because the effects list is itself
            // remembered.
            GameEffectsHost(
                events = effects,
                modifier = Modifier.fillMaxSize(),
                config = effectConfig,
                onEventConsumed = remember {
                    { effect: Long ->
                        removeEffectsWithId(effects, effect)
                    }
                },
            )
            }

            // The tap callbacks are rebuilt only when haptics or the callback changes, and each
            // plays a haptic before passing the tap on.
            ControlsPanel(
                ui,
                legalCards,
                onToggleSuit,
                onPlayCard = remember(haptics, onPlayCard) {
                    { card: Card ->
                        playCardWithHaptic(haptics, onPlayCard, card)
                    }
                },
                onInvalidTap = remember(haptics, onInvalidTap) {
                    { message: String ->
                        invalidTapWithHaptic(haptics, onInvalidTap, message)
                    }
                },
            )
        }
    } else {
        // The weights split the width 1.35 to 1.15. Example: 1000dp of width minus spacing leaves
        // about 54 percent for the table and 46 percent for the controls.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            verticalAlignment = Alignment.Top,
        ) {
            Box(
                modifier = Modifier.weight(1.35f).fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                GameTable(
                    modifier = Modifier.fillMaxSize(),
                    northName = "North",
                    eastName = "East",
                    southName = "You",
                    westName = "West",
                    localSeat = Seat.SOUTH,
                    turnSeat = ui.game.turnSeat,
                    currentTrick = ui.game.currentTrick,
                    bids = ui.game.bids,
                    tricksTaken = ui.game.tricksTaken,
                    teamScores = ui.game.teamScores,
                    contracts = teamContracts,
                    tricksPlayed = ui.game.tricksPlayed,
                    gamePhase = ui.game.phase,
                    handNumber = ui.game.handNumber,
                    closeSpeed = ui.trickCloseSpeed,
                    showTricks = animationsEnabled,
                    cutShakeSignal = cutShakeSignal,
                    bigShakeSignal = bigShakeSignal,
                    leadChangeSignal = leadChangeSignal,
                    buzzerBeaterSignal = buzzerBeaterSignal,
                    gradedCard = gradedCardMoment,
                    nilOnWireSeats = nilOnWireSeats,
                    nilOnWireSignal = nilOnWireSignal,
                    bagSafeSignal = bagSafeSignal,
                    cleanBidSignal = cleanBidSignal,
                    cinematicEffectsEnabled = ui.visualEffectsEnabled,
                    reduceMotion = ui.reducedMotion,
                    teamBags = ui.game.teamBags,
                    dealerSeat = ui.game.dealerSeat,
                    targetScore = ui.game.settings.targetScore,
                    showBagCounters = ui.game.settings.bagPenaltyEnabled,
                    setStreaks = ui.game.teamSetStreaks,
                    setThreat = ui.game.settings.setStreakAutoLoseThreshold.consecutiveSets,
                    momentumScores = ui.game.teamMomentum,
                    showMomentum = ui.game.settings.momentumEnabled,
                    seatPlayerIds = mapOf(
                        Seat.NORTH to "bot_north",
                        Seat.EAST to "bot_east",
                        Seat.SOUTH to ui.selectedAvatarId,
                        Seat.WEST to "bot_west",
                    ),
                    onDealSequenceFinished = onDealSequenceFinished,
                )

                if (ui.game.phase != GamePhase.PAUSED && ui.game.phase != GamePhase.MATCH_RESULTS) {
                    PauseControlRow(
                        onPause,
                        Modifier.align(Alignment.BottomEnd).padding(DordaVexSpacing.md),
                    )
                }
                // Same overlay and id-removal wiring as in the column layout.
                GameEffectsHost(
                    events = effects,
                    modifier = Modifier.fillMaxSize(),
                    config = effectConfig,
                    onEventConsumed = remember {
                        { effect: Long ->
                            removeEffectsWithId(effects, effect)
                        }
                    },
                )
            }

            // In the wide layout the controls get their own column to the right of the table.
            Column(
                modifier = Modifier.weight(1.15f).fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
                horizontalAlignment = Alignment.Start,
            ) {
                ControlsPanel(
                    ui,
                    legalCards = legalCards,
                    onToggleSuit = onToggleSuit,
                    onPlayCard = remember(haptics, onPlayCard) {
                        { card: Card -> playCardWithHaptic(haptics, onPlayCard, card) }
                    },
                    onInvalidTap = remember(haptics, onInvalidTap) {
                        { message: String -> invalidTapWithHaptic(haptics, onInvalidTap, message) }
                    },
                )
            }
        }
    }
}

// Event-removal, haptic-feedback and toast helpers used by the local game screen.
fun removeEffectsWithId(effects: SnapshotStateList<GameEffectEvent>, id: Long) {
    // Removes every event with this id, and an unknown id leaves the list unchanged.
    effects.removeAll { it.id == id }
}
fun playCardWithHaptic(
    haptics: HapticFeedback,
    onPlayCard: (Card) -> Unit,
    card: Card,
) {
    // The haptic plays before the card is forwarded, whether or not the play is then accepted.
    haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    onPlayCard(card)
}
fun invalidTapWithHaptic(
    haptics: HapticFeedback,
    onInvalidTap: (String) -> Unit,
    message: String,
) {
    // The stronger long-press haptic marks a rejected tap, and the message is forwarded unchanged.
    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
    onInvalidTap(message)
}
@Composable
fun AnimatedVisibilityScope.ToastContent(
    ui: GameUiState,
    visuals: SpadesVisuals,
) {
    // The tone is recomputed only when the message changes.
    val tone = remember(ui.toastMessage) { resolveToastTone(ui.toastMessage) }
    // A tone without its own colours falls back to the theme's toast surface and text colours.
    val containerColor = tone.containerColor ?: visuals.toastSurface
    Row(
        modifier = Modifier
            .shadow(8.dp, RoundedCornerShape(12.dp))
            .background(containerColor, RoundedCornerShape(12.dp))
            .drawWithContent {
                drawContent()
                // Accent stripe along the left edge
                drawRect(
                    color = tone.edgeColor.copy(alpha = 0.8f),
                    topLeft = Offset(0f, 0f),
                    size = Size(6.dp.toPx(), size.height),
                )
            }
            .padding(horizontal = DordaVexSpacing.xxl, vertical = DordaVexSpacing.md),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The tone's glyph is joined to the message with a space, and a null message shows as
        // empty text.
        Text(
            "${tone.prefix} ${ui.toastMessage.orEmpty()}",
            color = tone.textColor ?: visuals.toastText,
            style = DordaVexType.labelLarge,
        )
    }
}
fun bidWithHaptic(
    haptics: HapticFeedback,
    onBid: (Int) -> Unit,
    bid: Int,
) {
    // Same order as the inline bid callback: the haptic plays before the bid is forwarded.
    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
    onBid(bid)
}

@Composable
private fun PauseControlRow(
    onPause: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // indication = null removes the press ripple, so the chip's only feedback is the click sound.
    val interaction = remember { MutableInteractionSource() }
    val playUiSound = rememberUiClickSound()
    // The sound plays before onPause, and the lambda is rebuilt only when either input changes.
    val handlePause = remember(playUiSound, onPause) {
        {
            playUiSound()
            onPause()
        }
    }
    Row(
        modifier = modifier
            .height(44.dp)
            .pixelAssetBackground(R.drawable.ui_chip_dark)
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = handlePause,
            )
            .padding(horizontal = DordaVexSpacing.lg),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
    ) {
        Icon(
            imageVector = Icons.Filled.Pause,
            contentDescription = null,
            tint = DordaVexColors.gold400,
            modifier = Modifier.size(17.dp),
        )
        Text(
            text = "PAUSE",
            style = DordaVexType.labelSmall,
            color = DordaVexColors.fg1,
            fontWeight = FontWeight.Bold,
        )
    }
}

// Shows the raw and converted top insets plus the screen size, for layout debugging.
@Composable
private fun InsetsDebugOverlay(
    enabled: Boolean,
    statusTopPx: Int,
    safeTopPx: Int,
    systemTopPx: Int,
    appliedTopInset: Dp,
    modifier: Modifier = Modifier,
) {
    // Returning early means nothing is composed while the flag is off.
    if (!enabled) return

    val density = LocalDensity.current
    val config = LocalConfiguration.current
    // Each inset is shown in pixels and in dp, next to the applied inset and the screen size, to
    // help explain how topInset was chosen.
    val text = buildString {
        append("status=${statusTopPx}px/${with(density) { statusTopPx.toDp() }} ")
        append("safe=${safeTopPx}px/${with(density) { safeTopPx.toDp() }} ")
        append("system=${systemTopPx}px/${with(density) { systemTopPx.toDp() }} ")
        append("applied=${appliedTopInset} ")
        append("screen=${config.screenWidthDp}x${config.screenHeightDp}dp")
    }

    Text(
        text = text,
        color = Color.White,
        fontSize = 10.sp,
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.75f))
            .padding(6.dp),
    )
}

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
    // The countdown appears in the banner only while time remains and it is South's turn.
    val shouldShowTurnTimer = ui.turnTimeoutRemainingMs > 0L && ui.game.turnSeat == humanSeat
    val bannerText = if (ui.game.phase == GamePhase.BIDDING) {
        biddingBannerLabel(
            currentSeat = ui.game.turnSeat,
            humanSeat = humanSeat,
            partnerSeat = partnerSeat,
            seatsInBidOrder = biddingOrder,
            bids = ui.game.bids
        )
    } else {
        activeTurnBannerLabel(
            phase = ui.game.phase,
            currentSeat = ui.game.turnSeat,
            humanSeat = humanSeat,
            partnerSeat = partnerSeat,
            currentTrick = ui.game.currentTrick,
            legalCards = legalCards,
            timeoutSeconds = if (shouldShowTurnTimer) remainingSeconds else null
        )
    }
    // The banner is active on South's turn in any of these four phases, and then it also pulses.
    val bannerActive = ui.game.turnSeat == humanSeat && ui.game.phase in
        setOf(
            GamePhase.TURN_START,
            GamePhase.PLAYING,
            GamePhase.TURN_TIMEOUT,
            GamePhase.CONFIRM_PLAY
        )
    // The last five seconds, from 1 to 5000 ms, turn the banner to its warning tone. Warning
    // outranks active, and active outranks info.
    val bannerUrgent = ui.turnTimeoutRemainingMs in 1L..5000L && ui.game.turnSeat == humanSeat
    val bannerTone = when {
        bannerUrgent -> PhaseBannerTone.Warning
        bannerActive -> PhaseBannerTone.Active
        else -> PhaseBannerTone.Info
    }
    PhaseBanner(
        label = bannerText,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = DordaVexSpacing.md),
        tone = bannerTone,
        pulse = bannerActive
    )
    // Play is allowed only during PLAYING on South's turn, which also matches the phase that fills
    // legalCards.
    val playableTurn = ui.game.phase == GamePhase.PLAYING && ui.game.turnSeat == humanSeat

    // The hand is hidden while bidding, when the bidding modal shows the hand instead.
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
                groups = ui.groupedLocalHand,
                expandedSuit = ui.expandedSuit,
                legalCards = legalCards,
                canPlay = playableTurn,
                onSuitTapped = onToggleSuit,
                onCardTapped = onPlayCard,
                onInvalidTap = onInvalidTap,
                effectsEnabled = ui.visualEffectsEnabled,
                reducedMotion = ui.reducedMotion,
                modifier = Modifier.fillMaxWidth()
            )
            // The scan cue is drawn over the top edge of the hand box and only while a card can be
            // played.
            TurnScanCue(
                visible = playableTurn,
                trackColor = visuals.turnScanBase,
                pulseColor = visuals.turnScanBeam,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .height(6.dp)
            )
        }
    }

    // The round transition sheet needs both the phase and a stored hand score.
    if (ui.game.phase == GamePhase.ROUND_TRANSITION && ui.game.lastHandScore != null) {
        RoundTransitionSheet()
    }
}

@Composable
private fun RoundTransitionSheet(modifier: Modifier = Modifier) {
    // The disabled button's click handler is empty, so the sheet only tells the player that the
    // deal is under way.
    GamePanel(
        modifier = modifier.fillMaxWidth(),
        variant = GamePanelVariant.TableInset,
        content = {
            Text(
                text = "Next Hand",
                color = DordaVexColors.fg1,
                style = DordaVexType.titleMedium,
            )
            Text(
                text = "Dealer rotates and cards shuffle in.",
                color = DordaVexColors.fg2,
                style = DordaVexType.bodySmall,
            )
            // The button only shows that the deal is under way; its click does nothing.
            GameButton(label = "Dealing...", onClick = {}, enabled = false, fullWidth = true)
        }
    )
}

// Picks the toast glyph and colours from keywords in the message.
private fun resolveToastTone(message: String?): ToastTone {
    // A null or blank message gets an empty glyph and only an edge colour, so the theme colours
    // fill the rest.
    if (message.isNullOrBlank()) {
        return ToastTone("", edgeColor = Color(0xFF6A7A90))
    }
    // Keywords are matched case-insensitively, and the first matching branch wins. A message
    // containing both "won trick" and "illegal" gets the check-mark tone.
    val normalized = message.lowercase()
    return when {
        "won trick" in normalized ->
            ToastTone("✓", Color(0xEE244428), Color(0xFFE8FFE6), Color(0xFF9BE49F))
        "follow" in normalized || "not your turn" in normalized || "illegal" in normalized ->
            ToastTone("!", Color(0xEE5A2A2A), Color(0xFFFFE3E3), Color(0xFFFFA9A9))
        else ->
            ToastTone("•", edgeColor = Color(0xFF9BC3FF))
    }
}

// Sweeps a highlight band across the cue from left to right while it is visible.
@Composable
private fun TurnScanCue(
    visible: Boolean,
    trackColor: Color,
    pulseColor: Color,
    modifier: Modifier = Modifier
) {
    // The infinite transition is created only while the cue is visible, and it starts again from
    // its initial value each time the cue reappears.
    if (!visible) return

    val transition = rememberInfiniteTransition(label = "turnScan")
    // Progress runs linearly from -0.4 to 1.4 every 1700 ms and then restarts.
    val progress by transition.animateFloat(
        initialValue = -0.4f,
        targetValue = 1.4f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1_700, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "turnScanProgress"
    )

    Box(
        modifier = modifier.background(trackColor, RoundedCornerShape(6.dp)).drawWithContent {
            drawContent()
            // The band spans 0.24 widths on each side of progress. Example: at progress 0.5 on a
            // 300px cue it runs from 78 to 222px. At -0.4 it ends at -0.16 widths, and at 1.4 it
            // starts at 1.16, so it enters and leaves fully off the cue.
            val startX = size.width * (progress - 0.24f)
            val endX = size.width * (progress + 0.24f)
            drawRect(
                brush = Brush.horizontalGradient(
                    colors = listOf(Color.Transparent, pulseColor, Color.Transparent),
                    startX = startX,
                    endX = endX
                )
            )
        }
    )
}

/**
 * The glyph and edge colour are always set. The container and text colours may be null, and
 * ToastContent then uses the theme colours.
 */
private data class ToastTone(
    val prefix: String,
    val containerColor: Color? = null,
    val textColor: Color? = null,
    val edgeColor: Color,
)
