/*
 * Places a wager through the wallet repository and, only if that call returns without throwing,
 * starts a local match with the snapshot's pending settings, the given seed and the stake. Any
 * other exception becomes a toast and closes the wager confirmation.
 */
package com.dordavex.viewmodel

import com.dordavex.wallet.WalletRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal class WagerPlacementAction(
    private val repository: WalletRepository,
    private val matchId: String,
    private val stake: Int,
    private val snapshot: GameUiState,
    private val model: GameViewModel,
    private val seed: Long,
) {
    suspend operator fun invoke() {
        try {
            val difficultyName = snapshot.botDifficulty.name.lowercase()
            repository.placeWager(matchId, stake, difficultyName)
            model.startLocalMatch(snapshot.pendingSettings, seed = seed, activeWagerAmount = stake)
        } catch (error: CancellationException) {
            // Cancellation is rethrown so that it propagates rather than showing as a toast.
            throw error
        } catch (error: Exception) {
            model._uiState.update {
                it.copy(
                    toastMessage = error.message ?: "Could not place wager",
                    showWagerConfirm = false,
                )
            }
        } finally {
            // This runs on success, failure and cancellation alike.
            model.wagerPlacementJob = null
        }
    }
}
