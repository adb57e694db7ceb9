/*
 * Keeps the GameViewModel UI state in step with saved preferences for as long as the calling
 * coroutine collects the preferences flow. Each emitted preferences value is copied into the
 * shared state in a single atomic update. The same update re-clamps the current wager against the
 * new default bot difficulty and the wallet's points. If the clamped stake is zero, the wager
 * confirmation is hidden.
 */
package com.dordavex.viewmodel

import com.dordavex.persistence.AppPreferencesRepository
import com.dordavex.wallet.WagerRules
import kotlinx.coroutines.flow.update

internal class PreferencesSyncAction(
    private val repository: AppPreferencesRepository,
    private val model: GameViewModel,
) {
    suspend operator fun invoke() {
        // The collect call suspends for as long as the flow keeps emitting, so this action returns
        // only when the flow completes or its coroutine is cancelled.
        repository.preferences.collect { preferences ->
            model._uiState.update { state ->
                val clampedWager = WagerRules.clampStake(
                    state.wagerAmount,
                    preferences.defaultBotDifficulty,
                    state.wallet.points,
                )
                // The pendingSettings value is reset to the saved defaults on every emission, so
                // any pending setting that was not saved is replaced whenever preferences change.
                state.copy(
                    reducedMotion = preferences.reducedMotion,
                    themeOption = preferences.selectedTheme,
                    selectedCardBack = preferences.selectedCardBack,
                    trickCloseSpeed = preferences.trickCloseSpeed,
                    confirmPlayEnabled = preferences.confirmPlayEnabled,
                    playClockEnabled = preferences.playClockEnabled,
                    playClockDuration = preferences.playClockDuration,
                    soundEffectsEnabled = preferences.soundEffectsEnabled,
                    themeMusicEnabled = preferences.themeMusicEnabled,
                    visualEffectsEnabled = preferences.visualEffectsEnabled,
                    pendingSettings = preferences.defaultGameSettings,
                    botDifficulty = preferences.defaultBotDifficulty,
                    partnerBotSettings = preferences.partnerBotSettings,
                    playerDisplayName = preferences.playerDisplayName,
                    selectedAvatarId = preferences.selectedAvatarId,
                    wagerAmount = clampedWager,
                    showWagerConfirm = state.showWagerConfirm && clampedWager > 0,
                )
            }
        }
    }
}
