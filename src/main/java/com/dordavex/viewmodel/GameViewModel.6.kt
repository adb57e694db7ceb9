package com.dordavex.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordavex.engine.GamePhase
import com.dordavex.engine.Seat
import com.dordavex.engine.SpadesEngine
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class GameViewModel : ViewModel() {

    internal companion object {
        const val TRICK_RESOLVE_BASE_HOLD_MS = 900L
        const val KO_PRE_HOLD_MS = 48L
    }

    internal val _uiState = MutableStateFlow(GameUiState())
    private var automationJob: Job? = null

    /** In-game "Play Again" request. */
    fun requestRematch() {
        _uiState.update { it.copy(rematchRequested = true) }
    }

    /** Undo the request before it is confirmed. */
    fun cancelRematchRequest() {
        _uiState.update { it.copy(rematchRequested = false) }
    }

    /** Confirm the rematch — restart with the same settings. */
    fun confirmRematch() {
        val snapshot = _uiState.value
        startLocalMatch(snapshot.game.settings, false)
    }

    /** Clears the deal-animation hold for [handNumber] and resumes automation if it was active. */
    fun onDealSequenceFinished(handNumber: Int) {
        var shouldSync = false
        // The flag is set inside the update lambda so that automation restarts only when this call
        // actually cleared the hold.
        _uiState.update { state ->
            if (state.game.phase == GamePhase.DEALING &&
                state.game.handNumber == handNumber &&
                state.awaitingDealAnimationHand == handNumber
            ) {
                shouldSync = true
                state.copy(awaitingDealAnimationHand = null)
            } else {
                state
            }
        }
        // Runs after the update so the restarted loop reads the state with the hold already
        // cleared.
        if (shouldSync) {
            syncAutomation()
        }
    }

    private fun syncAutomation() {
        // Any running loop is cancelled first, so at most one automation job drives the game.
        stopAutomation()
        val snapshot = _uiState.value
        if (snapshot.inMenu) return
        if (snapshot.game.phase == GamePhase.HAND_RESULTS) {
            // Hand results credit round points here and launch no loop.
            creditPointsForLocalRound()
            return
        }
        if (snapshot.game.phase == GamePhase.MATCH_RESULTS || snapshot.game.phase == GamePhase.PAUSED) return
        // Confirmation / rules interrupts halt automation until the interrupt is resolved.
        if (snapshot.game.phase == GamePhase.CONFIRM_PLAY || snapshot.game.phase == GamePhase.RULES_INTERRUPT) return
        if (snapshot.game.phase == GamePhase.TEAM_BID_ANNOUNCE) return
        // South's turn: start the turn timeout when the play clock is enabled;
        // otherwise clear the clock stamp.
        if (snapshot.game.phase == GamePhase.PLAYING && snapshot.game.turnSeat == Seat.SOUTH) {
            if (snapshot.playClockEnabled) {
                startLocalTurnTimeout()
            } else {
                _uiState.update { it.copy(playClockStartedAtMs = 0L) }
            }
            return
        }
        // While a deal-animation hold is active (DEALING + awaitingDealAnimationHand == handNumber)
        // the loop stops; onDealSequenceFinished() clears the hold and calls syncAutomation() again.
        automationJob = viewModelScope.launch {
            // Each pass reads the current state, advances one engine step and publishes it through
            // updateGame; the next pass works on the new phase.
            while (isActive) {
                val state = _uiState.value
                if (state.inMenu) return@launch
                val phase = state.game.phase
                if (phase == GamePhase.PAUSED ||
                    phase == GamePhase.MATCH_RESULTS ||
                    phase == GamePhase.HAND_RESULTS
                ) return@launch
                // Confirmation / rules interrupts wait on user action.
                if (phase == GamePhase.CONFIRM_PLAY || phase == GamePhase.RULES_INTERRUPT) return@launch
                // Team bid reveal is user-paced — no timed advance.
                if (phase == GamePhase.TEAM_BID_ANNOUNCE) return@launch
                // Deal-animation hold: don't begin bidding while the animation is still running.
                if (phase == GamePhase.DEALING &&
                    state.awaitingDealAnimationHand != null &&
                    state.awaitingDealAnimationHand == state.game.handNumber
                ) return@launch
                val updated = when (phase) {
                    GamePhase.DEALING -> SpadesEngine.beginBidding(state.game)
                    GamePhase.BIDDING -> {
                        // South's bid comes from the player, so the loop stops until the player's
                        // bid triggers another sync.
                        if (state.game.turnSeat == Seat.SOUTH) return@launch
                        val bid = SpadesEngine.botBid(
                            state.game,
                            state.game.turnSeat,
                            state.botDifficulty,
                            state.partnerBotSettings
                        )
                        SpadesEngine.placeBid(state.game, state.game.turnSeat, bid)
                    }
                    GamePhase.BID_REVEAL -> {
                        delay(700)
                        SpadesEngine.showTeamBidAnnouncement(state.game)
                    }
                    GamePhase.TURN_START -> {
                        delay(300)
                        SpadesEngine.beginTurn(state.game)
                    }
                    GamePhase.PLAYING -> {
                        if (state.game.turnSeat == Seat.SOUTH) return@launch
                        // The seat is captured before the delay so the re-read below can tell
                        // whether the turn changed while waiting.
                        val actingSeat = state.game.turnSeat
                        delay(1200)
                        // Re-read the live state after the delay; the turn may have moved on.
                        val live = _uiState.value
                        if (live.inMenu || live.game.phase != GamePhase.PLAYING || live.game.turnSeat != actingSeat) return@launch
                        // A seat with no entry in hands is treated as an empty hand and raises a
                        // rules interrupt.
                        val hand = live.game.hands[actingSeat] ?: emptyList()
                        if (hand.isEmpty()) {
                            SpadesEngine.enterRulesInterrupt(
                                live.game,
                                "Bot could not play: empty hand."
                            )
                        } else {
                            val card = SpadesEngine.botPlayCard(live.game, hand, live.botDifficulty, live.partnerBotSettings)
                            // Commit the bot's card through the same reveal beat as the player's.
                            try {
                                commitCardWithReveal(live, actingSeat, card) { SpadesEngine.playCard(it, actingSeat, card) }
                            } catch (_: CancellationException) {
                                return@launch
                            }
                        }
                    }
                    // Brief beat so the expired clock is visible, then the engine auto-plays.
                    GamePhase.TURN_TIMEOUT -> {
                        delay(200)
                        SpadesEngine.resolveTurnTimeout(state.game, state.botDifficulty, state.partnerBotSettings)
                    }
                    GamePhase.TRICK_RESOLVING -> {
                        // Hold the finished trick for the configured settle delay, then resolve it.
                        val speed = state.trickCloseSpeed
                        // The hold length comes from the player's trick-close speed setting.
                        val beatWindowMs = speed.settleDelayMs
                        delayRespectingMomentHold(beatWindowMs)
                        SpadesEngine.resolveTrick(state.game)
                    }
                    GamePhase.HAND_SCORING -> return@launch
                    GamePhase.HAND_RESULTS -> return@launch
                    GamePhase.ROUND_TRANSITION -> {
                        delayRespectingMomentHold(TRICK_RESOLVE_BASE_HOLD_MS)
                        SpadesEngine.finishRoundTransition(state.game)
                    }
                    GamePhase.GAME_OVER -> {
                        // Settle points and the wager for the finished match, then hold
                        // briefly before showing the results.
                        creditPointsForLocalRound()
                        creditPointsForLocalWin()
                        settleWagerOnLocalLoss()
                        delayRespectingMomentHold(KO_PRE_HOLD_MS)
                        SpadesEngine.showMatchResults(state.game)
                    }
                    GamePhase.MATCH_RESULTS -> return@launch
                    GamePhase.PAUSED -> return@launch
                    GamePhase.CONFIRM_PLAY -> return@launch
                    GamePhase.RULES_INTERRUPT -> return@launch
                    GamePhase.TEAM_BID_ANNOUNCE -> return@launch
                }
                // Surface trick wins and resolved timeouts as toasts.
                val trickResolved = phase == GamePhase.PLAYING &&
                    state.game.currentTrick.size == 3 &&
                    updated.phase == GamePhase.TRICK_RESOLVING
                // No timeout toast when resolving the timeout ended in a rules interrupt.
                val timeoutResolved = phase == GamePhase.TURN_TIMEOUT &&
                    updated.phase != GamePhase.RULES_INTERRUPT
                val toastText = when {
                    // The toast names the seat holding the turn in the updated game.
                    trickResolved -> "${seatLabel(updated.turnSeat)} won trick"
                    timeoutResolved ->
                        "${seatLabel(state.game.turnSeat)} timed out \u2022 auto-played"
                    else -> null
                }
                updateGame(updated, toastText)
            }
        }
    }

}
