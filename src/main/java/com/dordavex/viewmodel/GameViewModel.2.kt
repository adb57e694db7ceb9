package com.dordavex.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordavex.persistence.AppPreferencesRepository
import com.dordavex.ui.theme.CardBackOption
import com.dordavex.ui.theme.SpadesThemeOption
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// The option setters update the UI state first, then persist the choice through
// the preferences repository when one is available.
class GameViewModel(
    private val preferencesRepository: AppPreferencesRepository? = null
) : ViewModel() {

    /**
     * Holds the GameUiState defaults until a setter runs. Each setter replaces exactly one field
     * through copy and leaves the rest unchanged.
     */
    private val _uiState = MutableStateFlow(GameUiState())

    // Class Fun: selectTheme
    // param (SpadesThemeOption) themeOption: The theme choice to apply.
    // Description: Select the table theme used by the app.
    fun selectTheme(themeOption: SpadesThemeOption) {
        // update may rerun this lambda if another writer changes the state at the same moment, so
        // it must stay a pure copy with no side effects.
        _uiState.update { it.copy(selectedTheme = themeOption) }
        // The state changes before this launch, so the screen shows the choice without waiting on
        // storage. The coroutine belongs to viewModelScope and is cancelled when the ViewModel is
        // cleared, so an unfinished write can be dropped.
        viewModelScope.launch {
            // With no repository, the choice lives only in memory for this ViewModel's lifetime.
            preferencesRepository?.setSelectedTheme(themeOption)
        }
    }
    // Class Fun: selectCardBack
    // param (CardBackOption) cardBackOption: The card back choice to apply.
    // Description: Select the card back used during gameplay.
    fun selectCardBack(cardBackOption: CardBackOption) {
        // Like selectTheme, state first, then a write that lasts only as long as viewModelScope.
        _uiState.update { it.copy(selectedCardBack = cardBackOption) }
        viewModelScope.launch {
            preferencesRepository?.setSelectedCardBack(cardBackOption)
        }
    }
    // Class Fun: selectTrickCloseSpeed
    // param (TrickCloseSpeed) speed: The trick close speed setting to apply.
    // Description: Update the trick close speed.
    fun selectTrickCloseSpeed(speed: TrickCloseSpeed) {
        _uiState.update { it.copy(trickCloseSpeed = speed) }
        viewModelScope.launch {
            preferencesRepository?.setTrickCloseSpeed(speed)
        }
    }
    // Class Fun: selectConfirmPlayEnabled
    // param (Boolean) enabled: Whether the confirm play setting is turned on.
    // Description: Update whether the confirm play setting is enabled.
    fun selectConfirmPlayEnabled(enabled: Boolean) {
        _uiState.update { it.copy(confirmPlayEnabled = enabled) }
        viewModelScope.launch {
            preferencesRepository?.setConfirmPlayEnabled(enabled)
        }
    }
    // Class Fun: selectPlayClockEnabled
    // param (Boolean) enabled: Whether the play clock setting is turned on.
    // Description: Update whether the play clock is enabled.
    fun selectPlayClockEnabled(enabled: Boolean) {
        _uiState.update { it.copy(playClockEnabled = enabled) }
        viewModelScope.launch {
            preferencesRepository?.setPlayClockEnabled(enabled)
        }
    }
    // Class Fun: selectPlayClockDuration
    // param (PlayClockDuration) duration: The play clock duration setting to apply.
    // Description: Update the play clock duration.
    fun selectPlayClockDuration(duration: PlayClockDuration) {
        _uiState.update { it.copy(playClockDuration = duration) }
        viewModelScope.launch {
            preferencesRepository?.setPlayClockDuration(duration)
        }
    }
    // Class Fun: selectSoundEffectsEnabled
    // param (Boolean) enabled: Whether the sound effects setting is turned on.
    // Description: Update whether sound effects are enabled.
    fun selectSoundEffectsEnabled(enabled: Boolean) {
        _uiState.update { it.copy(soundEffectsEnabled = enabled) }
        viewModelScope.launch {
            preferencesRepository?.setSoundEffectsEnabled(enabled)
        }
    }
    // Class Fun: selectThemeMusicEnabled
    // param (Boolean) enabled: Whether the theme music setting is turned on.
    // Description: Update whether theme music is enabled.
    fun selectThemeMusicEnabled(enabled: Boolean) {
        _uiState.update { it.copy(themeMusicEnabled = enabled) }
        viewModelScope.launch {
            preferencesRepository?.setThemeMusicEnabled(enabled)
        }
    }
}
