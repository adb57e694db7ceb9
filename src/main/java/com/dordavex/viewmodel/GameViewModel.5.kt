package com.dordavex.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordavex.engine.Card
import com.dordavex.engine.GamePhase
import com.dordavex.engine.Seat
import com.dordavex.engine.SpadesEngine
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GameViewModel : ViewModel() {
    companion object

    private val _uiState = MutableStateFlow(GameUiState())

    fun playLocalCard(card: Card) {
        val snapshot = _uiState.value
        // Checks run from most specific to least, so each wrong phase gets its own message; the
        // PLAYING check last catches every other phase as bidding.
        if (!snapshot.isLocalTurn) {
            showMessage("Not your turn")
            return
        }
        if (snapshot.game.phase == GamePhase.TRICK_RESOLVING) {
            showMessage("Resolving trick")
            return
        }
        if (snapshot.game.phase == GamePhase.BID_REVEAL || snapshot.game.phase == GamePhase.TURN_START) {
            showMessage("Wait for turn start")
            return
        }
        if (snapshot.game.phase != GamePhase.PLAYING) {
            showMessage("Bidding first")
            return
        }

        val legal = SpadesEngine.legalCards(
            hand = snapshot.localHand,
            trick = snapshot.game.currentTrick,
            settings = snapshot.game.settings,
            spadesBroken = SpadesEngine.spadesBroken(
                completedTricks = snapshot.game.completedTricks,
                currentTrick = snapshot.game.currentTrick
            )
        )
        if (!legal.contains(card)) {
            // The lead suit comes from the first card of the trick; on an empty trick there is
            // none, and the generic "Illegal card" is shown instead.
            val leadSuit = snapshot.game.currentTrick.firstOrNull()?.card?.suit
            val suitHint = leadSuit?.name?.lowercase(Locale.ROOT)
            showMessage(if (suitHint != null) "Follow $suitHint" else "Illegal card")
            return
        }

        // With confirmation on, the card is only previewed in CONFIRM_PLAY and committed later by
        // confirmPendingPlay; this path runs synchronously and never launches a coroutine.
        if (snapshot.confirmPlayEnabled) {
            runCatching {
                SpadesEngine.enterConfirmPlay(snapshot.game, Seat.SOUTH, card)
            }.onSuccess { preview ->
                updateGame(preview, addMoment = true)
            }.onFailure { error ->
                showMessage(error.message ?: "Cannot confirm play")
            }
            return
        }

        viewModelScope.launch {
            runCatching {
                commitCardWithReveal(
                    snapshot = snapshot,
                    seat = Seat.SOUTH,
                    card = card,
                    commit = { state -> SpadesEngine.playCard(state, Seat.SOUTH, card) }
                )
            }.onSuccess { nextState ->
                val finishedTrick = snapshot.game.currentTrick.size == 3 &&
                    nextState.phase == GamePhase.TRICK_RESOLVING
                // Grading reads the pre-play state from the snapshot, so the card is judged
                // against the position it was chosen from.
                val decision = gradedDecisionForPlay(snapshot.game, card)
                val gradeEntry = gradeHistoryEntryForPlay(snapshot.game, card)
                updateGame(
                    game = nextState,
                    message = if (finishedTrick) {
                        "${seatLabel(nextState.turnSeat)} won trick"
                    } else {
                        null
                    },
                    latestUserDecision = decision,
                    gradeEntry = gradeEntry
                )
            }.onFailure { error ->
                if (error is CancellationException) return@onFailure
                showMessage(error.message ?: "Invalid card")
            }
        }
    }

    fun confirmPendingPlay() {
        val snapshot = _uiState.value
        if (snapshot.game.phase != GamePhase.CONFIRM_PLAY) return
        // Both the seat and the card must be present to commit; if either is absent, nothing is
        // committed and the same message is shown.
        val pendingSeat = snapshot.game.pendingSeat ?: run {
            showMessage("Pending card is missing")
            return
        }
        val pendingCard = snapshot.game.pendingCard ?: run {
            showMessage("Pending card is missing")
            return
        }
        viewModelScope.launch {
            runCatching {
                commitCardWithReveal(
                    snapshot = snapshot,
                    seat = pendingSeat,
                    card = pendingCard,
                    commit = { state -> SpadesEngine.confirmPlay(state) }
                )
            }.onSuccess { nextState ->
                val finishedTrick = snapshot.game.currentTrick.size == 3 &&
                    nextState.phase == GamePhase.TRICK_RESOLVING
                // Only plays from SOUTH are graded; cards confirmed for other seats record no
                // decision or history entry.
                val decision = if (pendingSeat == Seat.SOUTH) {
                    gradedDecisionForPlay(snapshot.game, pendingCard)
                } else {
                    null
                }
                val gradeEntry = if (pendingSeat == Seat.SOUTH) {
                    gradeHistoryEntryForPlay(snapshot.game, pendingCard)
                } else {
                    null
                }
                updateGame(
                    game = nextState,
                    message = if (finishedTrick) {
                        "${seatLabel(nextState.turnSeat)} won trick"
                    } else {
                        null
                    },
                    latestUserDecision = decision,
                    gradeEntry = gradeEntry
                )
            }.onFailure { error ->
                if (error is CancellationException) return@onFailure
                showMessage(error.message ?: "Could not confirm play")
            }
        }
    }

    fun cancelPendingPlay() {
        val snapshot = _uiState.value
        if (snapshot.game.phase != GamePhase.CONFIRM_PLAY) return
        runCatching {
            SpadesEngine.cancelConfirmPlay(snapshot.game)
        }.onSuccess { nextState ->
            updateGame(nextState, addMoment = true)
        }.onFailure { error ->
            showMessage(error.message ?: "Could not cancel")
        }
    }

    /**
     * No phase guard here, so the engine alone decides whether pausing is allowed and reports the
     * reason on failure.
     */
    fun pauseGame() {
        val snapshot = _uiState.value
        runCatching {
            SpadesEngine.enterPause(snapshot.game)
        }.onSuccess { nextState ->
            updateGame(nextState, addMoment = true)
        }.onFailure { error ->
            showMessage(error.message ?: "Cannot pause now")
        }
    }

    fun resumeGame() {
        val snapshot = _uiState.value
        if (snapshot.game.phase != GamePhase.PAUSED) return
        runCatching {
            SpadesEngine.resumeFromPause(snapshot.game)
        }.onSuccess { nextState ->
            updateGame(nextState, addMoment = true)
        }.onFailure { error ->
            showMessage(error.message ?: "Cannot resume")
        }
    }

    fun continueFromTeamBidAnnouncement() {
        val snapshot = _uiState.value
        if (snapshot.game.phase != GamePhase.TEAM_BID_ANNOUNCE) return
        runCatching {
            SpadesEngine.beginPlay(snapshot.game)
        }.onSuccess { nextState ->
            updateGame(nextState, addMoment = true)
        }.onFailure { error ->
            showMessage(error.message ?: "Cannot continue")
        }
    }

    fun continueAfterInterrupt() {
        val snapshot = _uiState.value
        if (snapshot.game.phase != GamePhase.RULES_INTERRUPT) return
        runCatching {
            SpadesEngine.recoverFromRulesInterrupt(snapshot.game)
        }.onSuccess { nextState ->
            updateGame(nextState, addMoment = true)
        }.onFailure { error ->
            showMessage(error.message ?: "Cannot recover")
        }
    }

    fun clearMessage() {
        _uiState.update { it.copy(message = null) }
    }

    fun holdForMoment(durationMs: Long) {
        if (durationMs <= 0L) return
        // The hold only ever extends: if one already runs until now+2000 ms, a new 500 ms hold
        // leaves it at now+2000.
        val until = System.currentTimeMillis() + durationMs
        _uiState.update {
            it.copy(momentHoldUntilMs = maxOf(it.momentHoldUntilMs, until))
        }
    }

    fun onInvalidTap(message: String) {
        showMessage(message)
    }

    fun nextHand() {
        val snapshot = _uiState.value
        // A hand with a winner has ended the game, so no further round is started from it.
        if (snapshot.game.phase != GamePhase.HAND_RESULTS || snapshot.game.winner != null) return
        runCatching {
            SpadesEngine.beginRoundTransition(snapshot.game)
        }.onSuccess { nextState ->
            updateGame(nextState)
        }.onFailure { error ->
            showMessage(error.message ?: "Cannot continue")
        }
    }

    fun returnToMenu() {
        // Automation is stopped before the token is reset to 0 and the menu state is restored.
        stopAutomation()
        _uiState.update {
            it.copy(
                screen = MenuScreen.GAME_MODE,
                automationToken = 0L,
                menuSelectionIndex = 0,
                settingsPageIndex = 0,
                showHandHistory = false,
                menuMessage = null,
                profileMessage = null,
                showGradeSheet = false
            )
        }
    }
}
