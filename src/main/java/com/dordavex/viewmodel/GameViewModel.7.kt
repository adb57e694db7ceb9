package com.dordavex.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordavex.engine.Card
import com.dordavex.engine.GamePhase
import com.dordavex.engine.GameSettings
import com.dordavex.engine.GameState
import com.dordavex.engine.MomentumEvaluator
import com.dordavex.engine.Seat
import com.dordavex.engine.SpadesEngine
import com.dordavex.engine.Suit
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class GameViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(GameUiState())
    private var automationJob: Job? = null
    private var localTimeoutJob: Job? = null
    private val creditedLocalMatchIds = mutableSetOf<String>()
    private val creditedLocalRoundIds = mutableSetOf<String>()
    private val settledLossMatchIds = mutableSetOf<String>()

    companion object

    private fun startLocalTurnTimeout() {
        // Counts down South's play clock once per second, then auto-plays when it runs out.
        localTimeoutJob = viewModelScope.launch {
            // The clock shows whole seconds. With 10000 ms it publishes 10000, 9000 … 1000, one
            // per second, then leaves the loop at 0.
            var remainingMs = _uiState.value.playClockDuration.durationMs
            while (isActive && remainingMs > 0L) {
                val current = _uiState.value
                // Stops quietly if South's turn ends, the game leaves PLAYING or the menu opens.
                // The shown time is set to 0 so no stale countdown remains.
                if (current.inMenu || current.game.phase != GamePhase.PLAYING || current.game.turnSeat != Seat.SOUTH) {
                    _uiState.update { it.copy(turnTimeoutRemainingMs = 0L) }
                    return@launch
                }
                _uiState.update { it.copy(turnTimeoutRemainingMs = remainingMs) }
                delay(1000L)
                remainingMs -= 1000L
            }
            // Checked again because the state can change during the final one-second delay.
            val snapshot = _uiState.value
            if (snapshot.inMenu || snapshot.game.phase != GamePhase.PLAYING || snapshot.game.turnSeat != Seat.SOUTH) {
                _uiState.update { it.copy(turnTimeoutRemainingMs = 0L) }
                return@launch
            }
            // A failed timeout transition becomes a rules interrupt shown as a toast instead of an
            // exception in the coroutine.
            val timedOut = runCatching { SpadesEngine.enterTurnTimeout(snapshot.game) }.getOrElse { error ->
                val interrupted = SpadesEngine.enterRulesInterrupt(
                    snapshot.game,
                    error.message ?: "Timeout transition failed"
                )
                updateGame(interrupted, toastOverride = interrupted.interruptMessage)
                return@launch
            }
            updateGame(timedOut, toastOverride = "You timed out \u2022 auto-playing")
            // A short pause so the timed-out state and its toast are published before the
            // auto-played card replaces them.
            delay(200L)
            val resolved = SpadesEngine.resolveTurnTimeout(
                timedOut,
                snapshot.botDifficulty,
                snapshot.partnerBotSettings
            )
            // Three cards were already down, so the auto-play completed the trick. The turn then
            // rests with the winner, whose label goes in the toast.
            val trickEnded = snapshot.game.currentTrick.size == 3 && resolved.phase == GamePhase.TRICK_RESOLVING
            updateGame(
                resolved,
                toastOverride = if (trickEnded) "${seatLabel(resolved.turnSeat)} won trick" else "Timeout resolved"
            )
        }
    }

    /**
     * Waits at least [minimumDelayMs], extending while [com.dordavex.viewmodel.GameUiState.momentHoldUntilMs] is in the future.
     */
    private suspend fun delayRespectingMomentHold(minimumDelayMs: Long) {
        val minimumDeadlineMs = System.currentTimeMillis() + minimumDelayMs
        while (true) {
            val now = System.currentTimeMillis()
            val momentDeadlineMs = _uiState.value.momentHoldUntilMs
            // The hold deadline is re-read on each pass, so a later hold extends the wait. With a
            // minimum of 500 ms and a hold ending 1200 ms from now, this returns after about 1200
            // ms.
            val targetDeadlineMs = maxOf(minimumDeadlineMs, momentDeadlineMs)
            val remainingMs = targetDeadlineMs - now
            if (remainingMs <= 0L) return
            // Sleeping at most 250 ms at a time means a hold added mid-wait is seen within a
            // quarter second.
            delay(remainingMs.coerceAtMost(250L))
        }
    }

    private fun stopAutomation() {
        automationJob?.cancel()
        automationJob = null
        localTimeoutJob?.cancel()
        localTimeoutJob = null
    }

    private fun updateGame(
        next: GameState,
        toastOverride: String? = null,
        clearToast: Boolean = false,
        gradedPlay: GradedDecision? = null,
        gradedBid: GradedDecision? = null,
        historyEntry: GradeHistoryEntry? = null
    ) {
        _uiState.update { state ->
            val shouldAnimateDeal =
                next.phase == GamePhase.DEALING &&
                    !(state.game.phase == GamePhase.DEALING && state.game.handNumber == next.handNumber)
            // The pending hand is kept while that hand is still dealing and cleared once any other
            // phase begins.
            val nextAwaitingDealHand = when {
                shouldAnimateDeal -> next.handNumber
                next.phase != GamePhase.DEALING -> null
                else -> state.awaitingDealAnimationHand
            }
            state.copy(
            game = next,
            lastGradedPlay = gradedPlay ?: state.lastGradedPlay,
            lastGradedBid = gradedBid ?: state.lastGradedBid,
            gradeHistory = if (historyEntry != null) {
                state.gradeHistory + historyEntry
            } else {
                state.gradeHistory
            },
            expandedSuit = preferredExpandedSuit(next, currentExpanded = state.expandedSuit),
            turnTimeoutRemainingMs = if (next.phase == GamePhase.PLAYING && next.turnSeat == Seat.SOUTH) {
                state.turnTimeoutRemainingMs
            } else {
                0L
            },
            toastMessage = if (clearToast) null else toastOverride ?: state.toastMessage,
            lastRoundPointsAwarded = when {
                // A new hand number discards the previous round's awarded points.
                next.handNumber != state.game.handNumber -> null
                else -> state.lastRoundPointsAwarded
            },
            showRematchConfirm = if (next.phase == GamePhase.MATCH_RESULTS || next.phase == GamePhase.GAME_OVER) {
                state.showRematchConfirm
            } else {
                false
            },
            awaitingDealAnimationHand = nextAwaitingDealHand
            )
        }
        syncAutomation()
    }

    private fun gradedDecisionForPlay(
        preCommitState: GameState,
        card: Card
    ): GradedDecision? {
        val grade = SpadesEngine.gradeSouthPlay(preCommitState, card) ?: return null
        // GOOD plays produce no badge. Only the notable grades are surfaced.
        if (grade == MomentumEvaluator.PlayGrade.GOOD) return null
        val label = when (grade) {
            MomentumEvaluator.PlayGrade.GREAT -> "Great play!"
            MomentumEvaluator.PlayGrade.BLUNDER -> "Blunder"
            MomentumEvaluator.PlayGrade.MISTAKE -> "Mistake"
            MomentumEvaluator.PlayGrade.GOOD -> "Good"
        }
        return GradedDecision(
            id = System.nanoTime(),
            grade = grade,
            label = label,
            card = card
        )
    }

    private fun gradeHistoryEntryForPlay(
        preCommitState: GameState,
        card: Card
    ): GradeHistoryEntry? {
        val grade = SpadesEngine.gradeSouthPlay(preCommitState, card) ?: return null
        if (grade == MomentumEvaluator.PlayGrade.GOOD) return null
        val explanation = SpadesEngine.explainSouthPlay(preCommitState, card) ?: return null
        val details = buildString {
            append(explanation.actualReason.replaceFirstChar { it.uppercase() })
            append(".")
            val better = explanation.betterCard
            if (better != null) {
                append(" ")
                append("${better.rank.label}${better.suit.symbol} scored higher under this read")
                explanation.betterReason?.let { append(" - $it") }
                append(".")
            }
        }
        return GradeHistoryEntry(
            id = System.nanoTime(),
            handNumber = preCommitState.handNumber,
            kind = GradedDecisionKind.CARD_PLAY,
            grade = grade,
            handLabel = "${card.rank.label}${card.suit.symbol} - Hand ${preCommitState.handNumber}",
            details = details
        )
    }

    private fun gradeHistoryEntryForBid(
        preCommitState: GameState,
        bid: Int
    ): GradeHistoryEntry? {
        val tier = SpadesEngine.gradeSouthBidRead(preCommitState, bid) ?: return null
        // Only BOLD bid reads enter the history, and they are recorded with the GREAT grade.
        if (tier != MomentumEvaluator.BidReadTier.BOLD) return null
        // A missing South hand is treated as empty.
        val hand = preCommitState.hands[Seat.SOUTH].orEmpty()
        val details = MomentumEvaluator.explainBidRead(hand, bid, preCommitState.settings)
        return GradeHistoryEntry(
            id = System.nanoTime(),
            handNumber = preCommitState.handNumber,
            kind = GradedDecisionKind.BID,
            grade = MomentumEvaluator.PlayGrade.GREAT,
            handLabel = "Bid $bid - Hand ${preCommitState.handNumber}",
            details = details
        )
    }

    // ---------- Match review ----------

    fun showMatchReview() {
        _uiState.update {
            it.copy(
                showMatchReview = true
            )
        }
    }

    fun dismissMatchReview() {
        _uiState.update { it.copy(showMatchReview = false) }
    }

    private fun startLocalMatch(
        settings: GameSettings,
        showRematchConfirm: Boolean = false,
        seed: Long = Random.nextLong(),
        activeWagerAmount: Int = 0
    ) {
        // Running jobs are cancelled before the reset so coroutines from the old match cannot
        // write into the new one.
        stopAutomation()
        // Credit and settlement tracking is per match and starts empty for each new game.
        creditedLocalMatchIds.clear()
        creditedLocalRoundIds.clear()
        settledLossMatchIds.clear()
        val current = _uiState.value
        val next = SpadesEngine.startNewGame(settings, seed)
        _uiState.value = current.copy(
            game = next,
            expandedSuit = preferredExpandedSuit(next, Suit.SPADES),
            toastMessage = null,
            selectedCard = null,
            turnTimeoutRemainingMs = 0L,
            lastHandScoreSummary = null,
            lastRoundPointsAwarded = null,
            lastContractOutcome = null,
            activeWagerAmount = activeWagerAmount,
            winStreak = 0,
            showWagerOutcome = false,
            showRematchConfirm = showRematchConfirm,
            awaitingDealAnimationHand = dealAnimationHandFor(next),
            gradeHistory = emptyList(),
            showMatchReview = false,
            momentHoldUntilMs = 0L
        )
        syncAutomation()
    }

    private fun dealAnimationHandFor(game: GameState): Int? {
        return when (game.phase) {
            GamePhase.DEALING -> game.handNumber
            else -> null
        }
    }
}
