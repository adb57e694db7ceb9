package com.dordavex.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordavex.engine.GamePhase
import com.dordavex.engine.MomentumEvaluator
import com.dordavex.engine.Seat
import com.dordavex.engine.SpadesEngine
import com.dordavex.engine.Suit
import com.dordavex.engine.Team
import com.dordavex.wallet.LocalMatchClaim
import com.dordavex.wallet.LocalRoundClaim
import com.dordavex.wallet.PointsFormula
import com.dordavex.wallet.RoundPointsFormula
import com.dordavex.wallet.WalletRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GameViewModel(
    private val walletRepository: WalletRepository? = null
) : ViewModel() {

    companion object

    // =========================================================================
    // State
    // =========================================================================

    private val _uiState = MutableStateFlow(GameUiState())

    // =========================================================================
    // Wager settlement
    // =========================================================================

    fun creditPointsForLocalWin() {
        // Guard: only credit once per match (uses tableSeed as unique match identifier)
        val snapshot = _uiState.value
        if (snapshot.game.phase != com.dordavex.engine.GamePhase.GAME_OVER) return
        if (snapshot.game.winner != Team.NORTH_SOUTH) return
        val matchId = "local-${snapshot.game.tableSeed}"
        if (!creditedLocalMatchIds.add(matchId)) return

        // Update UI with estimated points immediately
        val winScore = snapshot.game.teamScores.getValue(Team.NORTH_SOUTH)
        val loseScore = snapshot.game.teamScores.getValue(Team.EAST_WEST)
        val northSouthBags = snapshot.game.teamBags.getValue(Team.NORTH_SOUTH)
        val lastHand = snapshot.game.lastHandScore
        val isBostonWin = lastHand?.teamTricks?.get(Team.NORTH_SOUTH) == 13
        val estimatedPoints = PointsFormula.calculate(
            winScore,
            loseScore,
            northSouthBags,
            isBostonWin,
            snapshot.botDifficulty
        )
        _uiState.update { it.copy(localPointsBreakdown = estimatedPoints) }

        // Actually credit points via repository
        val eastWestBags = snapshot.game.teamBags.getValue(Team.EAST_WEST)
        val targetScore = snapshot.game.settings.targetScore
        val difficultyStr = snapshot.botDifficulty.name.lowercase()
        val claim = LocalMatchClaim(
            matchId = matchId,
            winningTeam = "northSouth",
            northSouthScore = winScore,
            eastWestScore = loseScore,
            northSouthBags = northSouthBags,
            eastWestBags = eastWestBags,
            targetScore = targetScore,
            isBostonWin = isBostonWin,
            difficulty = difficultyStr
        )
        if (walletRepository != null) {
            viewModelScope.launch {
                runCatching { walletRepository.creditLocalMatchPoints(claim) }
                    .onSuccess { result ->
                        _uiState.update {
                            it.copy(
                                localPointsBreakdown = result.pointsAwarded,
                                lastWagerResult = if (snapshot.activeWagerAmount > 0)
                                    WagerResult.Won(result.wagerRefunded, result.wagerProfitAwarded)
                                else it.lastWagerResult
                            )
                        }
                    }
                    .onFailure { error ->
                        _uiState.update {
                            it.copy(
                                lastRewardMessage = error.message ?: "Reward unavailable",
                                localPointsBreakdown = null
                            )
                        }
                    }
            }
        }
    }

    fun creditPointsForLocalRound() {
        val snapshot = _uiState.value
        val phase = snapshot.game.phase
        if (phase != com.dordavex.engine.GamePhase.HAND_RESULTS &&
            phase != com.dordavex.engine.GamePhase.GAME_OVER
        ) return

        val handScore = snapshot.game.lastHandScore ?: return
        val winningTeam = RoundPointsFormula.winningTeam(handScore.netHandPoints)
        if (winningTeam != Team.NORTH_SOUTH) {
            _uiState.update { it.copy(localRoundPointsBreakdown = null) }
            return
        }

        // Dedup by unique round ID
        val matchId = "local-${snapshot.game.tableSeed}"
        val roundId = "$matchId-round-${snapshot.game.handNumber}"
        if (!creditedLocalRoundIds.add(roundId)) return

        // Show estimated points immediately in the hand-results UI
        val estimatedRoundPoints = RoundPointsFormula.calculate(snapshot.botDifficulty)
        _uiState.update {
            it.copy(
                localRoundPointsBreakdown = estimatedRoundPoints
            )
        }

        // Credit points via repository
        val handNumber = snapshot.game.handNumber
        val northSouthScore = handScore.netHandPoints.getValue(Team.NORTH_SOUTH)
        val eastWestScore = handScore.netHandPoints.getValue(Team.EAST_WEST)
        val difficultyStr = snapshot.botDifficulty.name.lowercase()
        val claim = LocalRoundClaim(
            matchId = matchId,
            handNumber = handNumber,
            northSouthScore = northSouthScore,
            eastWestScore = eastWestScore,
            difficulty = difficultyStr
        )
        if (walletRepository != null) {
            viewModelScope.launch {
                runCatching { walletRepository.creditLocalRoundPoints(claim) }
                    .onSuccess { result ->
                        _uiState.update { it.copy(localRoundPointsBreakdown = result.pointsAwarded) }
                    }
                    .onFailure { error ->
                        _uiState.update {
                            it.copy(
                                lastRewardMessage = error.message ?: "Round reward unavailable",
                                localRoundPointsBreakdown = null
                            )
                        }
                    }
            }
        }
    }

    fun settleWagerOnLocalLoss() {
        val snapshot = _uiState.value
        if (snapshot.game.phase != com.dordavex.engine.GamePhase.GAME_OVER) return
        if (snapshot.game.winner != Team.EAST_WEST) return
        if (snapshot.activeWagerAmount <= 0) return

        val matchId = "local-${snapshot.game.tableSeed}"
        if (!settledLossMatchIds.add(matchId)) return
        _uiState.update {
            it.copy(lastWagerResult = WagerResult.Lost(snapshot.activeWagerAmount))
        }
    }

    private val creditedLocalMatchIds = mutableSetOf<String>()
    private val creditedLocalRoundIds = mutableSetOf<String>()
    private val settledLossMatchIds = mutableSetOf<String>()

    // =========================================================================
    // Core player actions
    // =========================================================================

    fun toggleSuit(suit: Suit) {
        _uiState.update { state ->
            state.copy(
                expandedSuit = if (state.expandedSuit == suit) null else suit
            )
        }
    }

    fun placeBid(bid: Int) {
        val snapshot = _uiState.value
        if (snapshot.game.phase == GamePhase.DEALING) {
            showMessage("Dealing cards")
            return
        }
        if (snapshot.game.phase == GamePhase.BID_REVEAL) {
            showMessage("Revealing bids")
            return
        }
        if (snapshot.game.phase != GamePhase.BIDDING || !snapshot.isLocalTurn) {
            showMessage("Bidding first")
            return
        }

        runCatching {
            SpadesEngine.placeBid(snapshot.game, Seat.SOUTH, bid)
        }.onSuccess { next ->
            val tier = SpadesEngine.gradeSouthBidRead(snapshot.game, bid)
            val bidDecision = when (tier) {
                MomentumEvaluator.BidReadTier.BOLD -> GradedDecision(
                    comparisonId  = System.nanoTime(),
                    grade         = MomentumEvaluator.PlayGrade.GREAT,
                    coachMessage  = "Bold bid!"
                )
                MomentumEvaluator.BidReadTier.CAUTIOUS -> GradedDecision(
                    comparisonId  = System.nanoTime(),
                    grade         = MomentumEvaluator.PlayGrade.GOOD,
                    coachMessage  = "Playing it safe"
                )
                null -> null
            }
            val historyEntry = gradeHistoryEntryForBid(snapshot.game, bid)
            updateGame(
                next,
                clearMessage          = true,
                latestDecision        = bidDecision,
                gradeHistoryEntry     = historyEntry
            )
        }.onFailure { error ->
            showMessage(error.message ?: "Invalid bid")
        }
    }

}
