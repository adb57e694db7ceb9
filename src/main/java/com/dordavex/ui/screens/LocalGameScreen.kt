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

private const val DEBUG_INSETS = false
private val GameplayMinimumTopInset = 32.dp
private val GameplayOuterPadding = 10.dp

// Winner of a complete trick if it took the trick with a card of pip 5 or lower
// without cutting or overcutting.
private fun cheapTrickWinningCard(trick: List<PlayedCard>): PlayedCard? {
    // Only a complete four-card trick can yield a cheap winner.
    if (trick.size != 4) return null
    val winner = SpadesEngine.determineTrickWinner(trick, trick.first().card.suit)
    val winningIndex = trick.indexOfFirst { it.seat == winner }
    // A winner seat not found among the plays yields null.
    if (winningIndex < 0) return null
    val winningPlay = trick[winningIndex]
    // Example: a trick won with a 5 qualifies, one won with a 6 does not.
    if (winningPlay.card.rank.pip > 5) return null
    // Cut and overcut are judged only against the cards played before the winning card.
    val previous = trick.take(winningIndex)
    return if (!isCutPlay(winningPlay, previous) && !isOvercutPlay(winningPlay, previous)) winningPlay else null
}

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
    val isLandscape = configuration.screenWidthDp > configuration.screenHeightDp

    val statusTopPx = WindowInsets.statusBars.getTop(density)
    val safeTopPx = WindowInsets.safeDrawing.getTop(density)
    val systemTopPx = WindowInsets.systemBars.getTop(density)
    val safeLeftPx = WindowInsets.safeDrawing.getLeft(density, layoutDirection)
    val safeRightPx = WindowInsets.safeDrawing.getRight(density, layoutDirection)
    val safeBottomPx = WindowInsets.safeDrawing.getBottom(density)

    // Takes the largest of the three top inset readings, and never less than 32 dp.
    val topInset = maxOf(
        with(density) { statusTopPx.toDp() },
        with(density) { safeTopPx.toDp() },
        with(density) { systemTopPx.toDp() },
        GameplayMinimumTopInset,
    )
    val startInset = with(density) { safeLeftPx.toDp() }
    val endInset = with(density) { safeRightPx.toDp() }
    val bottomInset = with(density) { safeBottomPx.toDp() }
    val outerPad = GameplayOuterPadding

    // Read once and remembered, so a change to the system animator setting is not seen by this
    // composition.
    val animationsEnabled = remember { ValueAnimator.areAnimatorsEnabled() }
    var previousTurn by remember { mutableStateOf(ui.game.turnSeat) }
    var previousTrickSize by remember { mutableIntStateOf(ui.game.currentTrick.size) }
    var previousPhase by remember { mutableStateOf(ui.game.phase) }

    // Effect system state.
    val effects = remember { mutableStateListOf<GameEffectEvent>() }
    var effectIdCounter by remember { mutableLongStateOf(0L) }
    val effectConfig = GameEffectConfig(
        visualEffectsEnabled = ui.visualEffectsEnabled,
        soundEffectsEnabled = ui.soundEffectsEnabled,
        reducedMotion = ui.reducedMotion,
    )

    // Screen-shake signals — increment to fire a shake.
    var cutShakeSignal by remember { mutableIntStateOf(0) }   // cut, overcut
    var bigShakeSignal by remember { mutableIntStateOf(0) }   // shatter moments at hand end
    var leadChangeSignal by remember { mutableIntStateOf(0) }   // trick winner changed by a higher led-suit card
    var buzzerBeaterSignal by remember { mutableIntStateOf(0) }
    var screenMoment by remember { mutableStateOf<ScreenMomentTrigger?>(null) }
    var screenMomentIdCounter by remember { mutableLongStateOf(0L) }
    // Card-anchored grade moment.
    var gradedCardMoment by remember { mutableStateOf<GradedCardMoment?>(null) }
    var bagSafeSignal by remember { mutableIntStateOf(0) }   // one bag short of the penalty threshold
    var cleanBidSignal by remember { mutableIntStateOf(0) }  // N/S made exactly their bid
    var nilOnWireSignal by remember { mutableIntStateOf(0) }
    // Nil seats that survived the hand after being alive with one trick left.
    // Reset at HandStarted.
    var nilOnWireSeats by remember { mutableStateOf<Set<Seat>>(emptySet()) }

    // Effect derivation state.
    var prevTrickSizeForEff by remember { mutableIntStateOf(ui.game.currentTrick.size) }
    var prevTurnForEff by remember { mutableStateOf(ui.game.turnSeat) }
    var prevPhaseForEff by remember { mutableStateOf(ui.game.phase) }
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
    // Starts settled, so the modals are not held before any moment has been shown.
    var screenMomentSettled by remember { mutableStateOf(true) }

    // Shows the first candidate as the full-screen moment and returns it.
    fun showScreenMoment(candidates: List<ScreenMomentTrigger>): ScreenMomentTrigger? {
        // With visual effects off, onHoldForMoment is never called, so no hold is requested.
        if (!effectConfig.visualEffectsEnabled) return null
        // Only the first candidate is shown, so the order in which callers append candidates sets
        // their priority. A null return means nothing was shown, either because visual effects are
        // off or the list is empty, and callers then fall back to plain effect events.
        val moment = candidates.firstOrNull() ?: return null
        screenMoment = moment
        // The buzzer-beater signal fires only when that moment wins priority and is shown.
        if (moment is ScreenMomentTrigger.BuzzerBeater) buzzerBeaterSignal++
        onHoldForMoment(moment.id)
        return moment
    }

    // Keyed on the hold deadline, so each new hold restarts the wait. A deadline already in the
    // past settles at once. Example: a deadline 1500 ms ahead sets settled to false, then true
    // after 1500 ms.
    LaunchedEffect(ui.momentHoldUntilMs) {
        val remaining = ui.momentHoldUntilMs - System.currentTimeMillis()
        screenMomentSettled = remaining <= 0L
        if (remaining > 0L) {
            delay(remaining)
            screenMomentSettled = true
        }
    }

    LaunchedEffect(ui.toastMessage) {
        if (ui.toastMessage != null) {
            // "Long press" haptic — toast lands, then auto-dismiss after 1300 ms.
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            // The toast stays up for 1300 ms before it is marked consumed.
            delay(1_300)
            onMessageConsumed()
        }
    }

    LaunchedEffect(ui.game.turnSeat) {
        // Fires only on the change into South's turn, not on recompositions that keep the same
        // seat.
        if (ui.game.turnSeat != previousTurn && ui.game.turnSeat == Seat.SOUTH) {
            // "Tap" haptic — subtle cue that it's the player's turn.
            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
        previousTurn = ui.game.turnSeat
    }

    LaunchedEffect(ui.game.currentTrick.size) {
        if (ui.game.currentTrick.size > previousTrickSize) {
            // "Tap" haptic — card lands in trick.
            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
        // A trick that was full and is now empty has just been swept to its winner.
        if (previousTrickSize == 4 && ui.game.currentTrick.isEmpty()) {
            // "Long press" haptic — trick sweeps to winner.
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        }
        // An empty trick also clears the graded-card anchor, since that card left the table with
        // the sweep.
        if (ui.game.currentTrick.isEmpty()) {
            // Clear the graded-card anchor when a fresh trick starts.
            gradedCardMoment = null
        }
        previousTrickSize = ui.game.currentTrick.size
    }

    LaunchedEffect(ui.game.phase) {
        val curr = ui.game.phase
        // HandStarted: new hand dealt, emitted once per DEALING transition.
        if (curr == GamePhase.DEALING && previousPhase != GamePhase.DEALING) {
            // HandStarted takes its id before DealerPassed, so it always sorts first.
            effects += GameEffectEvent.HandStarted(++effectIdCounter, ui.game.dealerSeat, ui.game.handNumber)
            // DealerPassed when the dealer seat moved since the last hand.
            val passedEvent = deriveDealerPassedEvent(
                dealerSeat = ui.game.dealerSeat,
                prevDealerSeat = prevDealerSeat,
                nextId = ++effectIdCounter,
            )
            if (passedEvent != null) effects += passedEvent
            prevDealerSeat = ui.game.dealerSeat
            // Per-hand resets: broken-nil seats re-arm, on-wire seats clear,
            // NilDangerAlive set clears, contract pace counters reset.
            brokenNilSeats = emptySet()
            nilAliveAtOneSeats = emptySet()
            nilOnWireSeats = emptySet()
            prevNsTricksForContract = 0
            prevEwTricksForContract = 0
            // Lead tracking restarts at the first hand of a game, so a new game's first result is
            // only recorded and is never compared with the previous game's lead.
            if (ui.game.handNumber == 1) wasNorthSouthLeading = null
        }

        if (curr == GamePhase.BID_REVEAL && previousPhase != GamePhase.BID_REVEAL) {
            val (revealEvents, revealNextId) = deriveBidRevealEvents(
                ui.game.bids,
                ui.game.dealerSeat,
                Seat.SOUTH,
                effectIdCounter + 1L,
            )
            effects += revealEvents
            // The derive functions take the first id to use and return the next unused one, so the
            // counter is set one below that. Example: the counter is 10, 11 is passed in, two
            // events get 11 and 12, 13 is returned, and the counter becomes 12 so the next ++
            // gives 13.
            effectIdCounter = revealNextId - 1L
        }

        if (curr == GamePhase.TRICK_RESOLVING && previousPhase != GamePhase.TRICK_RESOLVING) {
            // During TRICK_RESOLVING, turnSeat is taken as the seat that won the trick.
            val winner = ui.game.turnSeat
            val trick = ui.game.currentTrick
            val winCard = ui.game.currentTrick
                .filter { it.seat == winner }
                .maxByOrNull { it.card.rank.pip }
                ?.card
            effects += GameEffectEvent.TrickWon(++effectIdCounter, winner, winCard)

            // Append order sets priority: NilCrushed, then SpadesBroken, Posterized and
            // CheapTrick.
            val momentCandidates = mutableListOf<ScreenMomentTrigger>()
            val tricksPlayed = ui.game.tricksPlayed
            // The id is consumed by ++ even when no event results, so effect ids stay unique and
            // increasing but may have gaps.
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
                // Recording the seat makes BrokenNil fire once per seat per hand. The set is
                // cleared at HandStarted.
                brokenNilSeats = brokenNilSeats + winner
                // A nil broken within the first two tricks also earns a full-screen NilCrushed
                // moment.
                if (tricksPlayed <= 2) {
                    momentCandidates += ScreenMomentTrigger.NilCrushed(++screenMomentIdCounter, winner)
                }
            }

            val (nilAliveEvents, nilAliveNextId) = deriveNilStillAliveEvents(
                ui.game.bids,
                ui.game.tricksTaken,
                tricksPlayed,
                effectIdCounter + 1L,
            )
            effects += nilAliveEvents
            // The counter is left unchanged when no events were emitted.
            if (nilAliveEvents.isNotEmpty()) effectIdCounter = nilAliveNextId - 1L
            // Accumulates across tricks for the hand, and is read at hand results to find on-wire
            // nil seats.
            nilAliveAtOneSeats = nilAliveAtOneSeats + nilAliveEvents
                .filter { it.tricksRemaining == 1 }
                .map { it.seat }

            val finalPlay = trick.lastOrNull()
            if (finalPlay != null) {
                val previousCards = trick.dropLast(1)
                // completedTricks may already hold the trick being resolved. It is dropped here so
                // spadesBroken reflects the state before this trick, and the card that broke
                // spades is not judged against itself.
                val completedBeforeTrick = if (ui.game.completedTricks.lastOrNull() == trick) {
                    ui.game.completedTricks.dropLast(1)
                } else {
                    ui.game.completedTricks
                }
                if (finalPlay.card.suit == Suit.SPADES &&
                    !SpadesEngine.spadesBroken(completedBeforeTrick, previousCards)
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
            }
            val cheapWinner = cheapTrickWinningCard(trick)
            if (cheapWinner != null) {
                momentCandidates += ScreenMomentTrigger.CheapTrick(
                    ++screenMomentIdCounter,
                    cheapWinner.seat,
                    cheapWinner.card,
                )
            }

            // Seats with no entry in tricksTaken or bids count as 0 in these team sums.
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
            // Updated after both progress checks, so the next trick compares against the totals
            // from this one.
            prevNsTricksForContract = nsCurrentTricks
            prevEwTricksForContract = ewCurrentTricks
            showScreenMoment(momentCandidates)
        }

        // Treated as one edge, so a hand that goes from HAND_RESULTS straight to GAME_OVER does
        // not run the result effects and haptic a second time.
        if ((curr == GamePhase.HAND_RESULTS || curr == GamePhase.GAME_OVER) &&
            previousPhase != GamePhase.HAND_RESULTS &&
            previousPhase != GamePhase.GAME_OVER
        ) {
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            // Append order sets priority: Victory, contract or opponent-set confetti, bag penalty,
            // Boston, LeadFlip, then the final-trick moments.
            val momentCandidates = mutableListOf<ScreenMomentTrigger>()
            val gameOverEvent = if (curr == GamePhase.GAME_OVER) {
                val playerWon = ui.game.winner == Team.NORTH_SOUTH
                if (playerWon) {
                    momentCandidates += ScreenMomentTrigger.Confetti(++screenMomentIdCounter, ConfettiStyle.Victory)
                }
                GameEffectEvent.GameOver(++effectIdCounter, playerWon)
            } else {
                null
            }
            var bostonEvent: GameEffectEvent.BostonAchieved? = null
            val score = ui.game.lastHandScore
            if (score != null) {
                // Only N/S gets the full score effect set. E/W gets just the ScoreDelta below.
                val (nsEvents, nsNextId) = deriveScoreEffects(score, Team.NORTH_SOUTH, effectIdCounter + 1L)
                effects += nsEvents
                effectIdCounter = nsNextId - 1L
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
                if ((score.bagPenaltyPoints[Team.NORTH_SOUTH] ?: 0) > 0) {
                    momentCandidates += ScreenMomentTrigger.Vignette(++screenMomentIdCounter, VignetteTone.BagPenalty)
                }
                val ewDelta = score.netHandPoints[Team.EAST_WEST] ?: 0
                // A zero delta is flagged as non-negative.
                effects += GameEffectEvent.ScoreDelta(++effectIdCounter, "E/W", ewDelta, ewDelta >= 0)

                val (nilEvents, nilNextId) = deriveNilResults(
                    ui.game.bids,
                    ui.game.tricksTaken,
                    effectIdCounter + 1L,
                )
                effects += nilEvents
                effectIdCounter = nilNextId - 1L
                // A nil seat is "on the wire" only if it succeeded and was still alive with one
                // trick remaining.
                val wireSeats = nilEvents
                    .filterIsInstance<GameEffectEvent.NilResult>()
                    .filter { it.success && nilAliveAtOneSeats.contains(it.seat) }
                    .mapTo(LinkedHashSet()) { it.seat }
                nilOnWireSeats = wireSeats
                if (wireSeats.isNotEmpty() && effectConfig.visualEffectsEnabled) {
                    nilOnWireSignal++
                }

                val threshold = score.bagThreshold
                if (effectConfig.visualEffectsEnabled && threshold != null) {
                    // Bag-safe means no bag penalty this hand and N/S sitting exactly one bag
                    // below the threshold. Example: a threshold of 10 with 9 bags.
                    if ((score.bagPenaltyPoints[Team.NORTH_SOUTH] ?: 0) == 0 &&
                        threshold - score.updatedBags.getValue(Team.NORTH_SOUTH) == 1
                    ) {
                        bagSafeSignal++
                    }
                }
                if (effectConfig.visualEffectsEnabled &&
                    score.madeContracts[Team.NORTH_SOUTH] == true &&
                    score.teamTricks[Team.NORTH_SOUTH] == score.teamBids[Team.NORTH_SOUTH]
                ) {
                    cleanBidSignal++
                }

                val achieved = deriveBostonEvent(score, Team.NORTH_SOUTH, ++effectIdCounter)
                bostonEvent = if (achieved != null) {
                    momentCandidates += ScreenMomentTrigger.Boston(++screenMomentIdCounter, achieved.isPlayerTeam)
                    achieved
                } else {
                    null
                }

                // A tie counts as N/S not leading. Example: 250 to 250 after N/S led reports a
                // flip to E/W.
                val isNorthSouthLeading =
                    score.updatedScores.getValue(Team.NORTH_SOUTH) > score.updatedScores.getValue(Team.EAST_WEST)
                // The first result of a game (value null) only records the lead and never produces
                // a LeadFlip.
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
                if (finalTrick != null) {
                    val finalWinner = SpadesEngine.determineTrickWinner(finalTrick, finalTrick.first().card.suit)
                    momentCandidates += ScreenMomentTrigger.BuzzerBeater(++screenMomentIdCounter, finalWinner)
                    val finalPlay = finalTrick.last()
                    val previousCards = finalTrick.dropLast(1)
                    // finalTrick came from the end of completedTricks, so dropping one leaves the
                    // tricks played before it.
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
            val resolvedMoment = showScreenMoment(momentCandidates)
            // The shake follows the moment that was actually shown, not the candidates.
            if (shouldTriggerShatterShake(resolvedMoment)) {
                bigShakeSignal++
            }
            // When the victory confetti is the moment actually shown, the GameOver event is left
            // out so the win is not celebrated twice. If visual effects are off, nothing is shown
            // and the event is added.
            if (gameOverEvent != null && !isVictoryConfetti(resolvedMoment)) {
                effects += gameOverEvent
            }
            val boston = bostonEvent
            if (boston != null) {
                // Same rule as GameOver: a Boston shown as the full-screen moment suppresses the
                // duplicate effect event.
                if (!isBostonMoment(resolvedMoment)) effects += boston
            }
        }

        if (curr == GamePhase.TURN_TIMEOUT && previousPhase != GamePhase.TURN_TIMEOUT) {
            showScreenMoment(
                listOf(ScreenMomentTrigger.Vignette(++screenMomentIdCounter, VignetteTone.Timeout)),
            )
        }
        // Must stay last. Every branch above detects a transition by comparing against the
        // previous phase, so updating it earlier would make the later checks miss their edge.
        previousPhase = curr
    }

    // This is a second effect on the same key as the haptic effect above. Both run, each with its
    // own previous-size tracker.
    LaunchedEffect(ui.game.currentTrick.size) {
        val newSize = ui.game.currentTrick.size
        // Reacts only when the trick grows. The drop back to zero when a trick clears is ignored
        // here.
        if (newSize > prevTrickSizeForEff && newSize > 0) {
            val trick = ui.game.currentTrick
            val newCard = trick.lastOrNull()
            if (newCard != null) {
                val prevCards = trick.dropLast(1)
                val isCut = isCutPlay(newCard, prevCards)
                val isOvercut = isOvercutPlay(newCard, prevCards)
                val isLead = prevCards.isEmpty()
                val nextId = ++effectIdCounter
                val event: GameEffectEvent = if (isLead) {
                    // For a lead (no previous cards) a non-null event is expected, and a null
                    // would throw.
                    deriveLeadSuitEvent(newCard, prevCards, nextId)!!
                } else if (isOvercut) {
                    // The spade being overcut is the highest spade played before this card. Its
                    // seat is passed on as the victim.
                    val overcutSpade = prevCards
                        .filter { it.card.suit == Suit.SPADES }
                        .maxByOrNull { it.card.rank.pip }
                    GameEffectEvent.OvercutPlayed(nextId, newCard.seat, newCard.card, overcutSpade?.seat)
                } else if (isCut) {
                    // A cut passes no victim seat.
                    GameEffectEvent.CutPlayed(nextId, newCard.seat, newCard.card, null)
                } else {
                    deriveSloughEvent(newCard, prevCards, nextId)
                        ?: GameEffectEvent.CardPlayed(nextId, newCard.seat, newCard.card, newCard.seat == Seat.SOUTH)
                }
                effects += event
                if (isCut || isOvercut) {
                    cutShakeSignal++
                }
                // Its id is taken after the play event's, so the play always sorts before the
                // winner change it causes.
                val winnerChange = deriveCurrentWinnerChangedEvent(newCard, prevCards, ++effectIdCounter)
                if (winnerChange != null) {
                    effects += winnerChange
                    if (winnerChange.reason == WinnerChangeReason.HigherLedSuit && effectConfig.visualEffectsEnabled) {
                        leadChangeSignal++
                    }
                }
                // The completed trick is handled by the TRICK_RESOLVING phase.
                if (newSize < 4) {
                    // Mid-trick moments are limited to SpadesBroken and Posterized. CheapTrick
                    // needs a complete trick.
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
        prevTrickSizeForEff = newSize
    }

    LaunchedEffect(ui.game.turnSeat, ui.game.phase) {
        val isSouthPlaying = ui.game.turnSeat == Seat.SOUTH && ui.game.phase == GamePhase.PLAYING
        // Fires when South's PLAYING turn begins, whether it came from a turn change or a phase
        // change, and not again while it continues.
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

    LaunchedEffect(ui.lastGradedPlay?.id) {
        val graded = ui.lastGradedPlay ?: return@LaunchedEffect
        // GOOD plays emit nothing. MISTAKE emits the graded event but gets no card glow.
        if (graded.grade == MomentumEvaluator.PlayGrade.GOOD) return@LaunchedEffect
        effects += GameEffectEvent.PlayGraded(++effectIdCounter, graded.grade, graded.label)
        val glow = when (graded.grade) {
            MomentumEvaluator.PlayGrade.GREAT -> CardGradeGlow.GREAT
            MomentumEvaluator.PlayGrade.BLUNDER -> CardGradeGlow.BLUNDER
            MomentumEvaluator.PlayGrade.GOOD, MomentumEvaluator.PlayGrade.MISTAKE -> null
        }
        val gradedCard = graded.card
        // The glow needs both a known card and visual effects enabled.
        if (glow != null && gradedCard != null && effectConfig.visualEffectsEnabled) {
            gradedCardMoment = GradedCardMoment(graded.id, gradedCard, glow)
        }
    }

    LaunchedEffect(ui.lastGradedBid?.id) {
        val graded = ui.lastGradedBid ?: return@LaunchedEffect
        effects += GameEffectEvent.BidGraded(++effectIdCounter, graded.grade, graded.label)
    }

    // Outside South's PLAYING turn the list is empty, so no card in hand counts as legal.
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
    // The bidding modal shows only on South's turn during BIDDING. Its allowed bids and context
    // are empty or null otherwise.
    val isBiddingModalVisible = ui.game.phase == GamePhase.BIDDING && ui.game.turnSeat == Seat.SOUTH
    val allowedBidsModal = if (isBiddingModalVisible) {
        SpadesEngine.availableBidsForSeat(ui.game, Seat.SOUTH).toSet()
    } else {
        emptySet()
    }
    val biddingContextModal = if (isBiddingModalVisible) {
        biddingPanelContext(ui.game.turnSeat, humanSeatModal, partnerSeatModal, bidOrderModal, ui.game.bids)
    } else {
        null
    }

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
        Box(
            Modifier
                .fillMaxSize()
                .padding(
                    start = outerPad + startInset,
                    top = outerPad + topInset,
                    end = outerPad + endInset,
                    bottom = outerPad + bottomInset,
                ),
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            ) {
                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                ) {
                    GameTableArea(
                        maxWidth = maxWidth,
                        maxHeight = maxHeight,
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
            AnimatedVisibility(
                visible = ui.toastMessage != null,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                ToastBanner(message = ui.toastMessage.orEmpty(), visuals = visuals)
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
        ScreenMomentHost(
            screenMoment,
            effectConfig,
            Modifier.fillMaxSize(),
            ui.wallet.equippedAnimationSkins,
        )
    }
}
