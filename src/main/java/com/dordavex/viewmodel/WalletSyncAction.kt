/*
 * Mirrors each emitted wallet into the GameViewModel UI state and re-clamps the wager amount
 * against the current bot difficulty and the new point balance. An error from the wallet flow is
 * logged, not rethrown, and ends collection, so invoke then returns normally.
 */
package com.dordavex.viewmodel

import android.util.Log
import com.dordavex.wallet.WagerRules
import com.dordavex.wallet.WalletRepository
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update

internal class WalletSyncAction(
    private val repository: WalletRepository,
    private val model: GameViewModel,
) {
    suspend operator fun invoke() {
        repository.observeWallet()
            .catch { error ->
                Log.e("GameViewModel", "Wallet sync failed", error)
            }
            .collect { wallet ->
                model._uiState.update { state ->
                    val clampedWager = WagerRules.clampStake(
                        state.wagerAmount,
                        state.botDifficulty,
                        wallet.points,
                    )
                    // A null equipped avatar keeps the current selection. A clamped stake of zero
                    // hides the wager confirmation.
                    state.copy(
                        wallet = wallet,
                        wagerAmount = clampedWager,
                        showWagerConfirm = state.showWagerConfirm && clampedWager > 0,
                        selectedAvatarId = wallet.equippedAvatarId ?: state.selectedAvatarId,
                    )
                }
            }
    }
}
