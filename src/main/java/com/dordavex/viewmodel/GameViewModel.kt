package com.dordavex.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordavex.engine.BotDifficulty
import com.dordavex.engine.GameSettings
import com.dordavex.engine.PartnerBotSettings
import com.dordavex.persistence.AppPreferencesRepository
import com.dordavex.wallet.WagerRules
import com.dordavex.wallet.WalletRepository
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GameViewModel(
    private val preferencesRepository: AppPreferencesRepository? = null,
    private val walletRepository: WalletRepository? = null
) : ViewModel() {

    companion object {
        private const val BOT_TIMEOUT_MS = 1200L
        private const val TURN_START_DELAY_MS = 300L
        private const val MOMENT_REGISTRATION_GRACE_MS = 48L
    }

    private var automationJob: Job? = null
    private var localTimeoutJob: Job? = null
    private var wagerPlacementJob: Job? = null

    private val _uiState = MutableStateFlow(GameUiState())
    val uiState: StateFlow<GameUiState> = _uiState.asStateFlow()
    private val creditedLocalMatchIds = mutableSetOf<String>()
    private val creditedLocalRoundIds = mutableSetOf<String>()
    private val settledLossMatchIds = mutableSetOf<String>()

    init {
        // Each repository is optional, and loading is skipped when it is absent.
        preferencesRepository?.let { repository ->
            viewModelScope.launch { loadPreferences(repository) }
        }
        walletRepository?.let { repository ->
            viewModelScope.launch { loadWallet(repository) }
        }
    }

    // ========== Navigation ==========

    fun onSplashComplete() {
        _uiState.update { it.copy(currentScreen = MenuScreen.GAME_MODE) }
    }

    fun onGameModeSelected() {
        _uiState.update { it.copy(currentScreen = MenuScreen.SETUP) }
    }

    fun onOnlineModeSelected() {
        _uiState.update { it.copy(currentScreen = MenuScreen.ONLINE) }
    }

    fun onOnlineBack() {
        _uiState.update { it.copy(currentScreen = MenuScreen.GAME_MODE) }
    }

    fun onMarketplaceSelected() {
        _uiState.update { it.copy(currentScreen = MenuScreen.MARKETPLACE) }
    }

    fun onMarketplaceBack() {
        _uiState.update { it.copy(currentScreen = MenuScreen.GAME_MODE) }
    }

    fun onSetupBack() {
        _uiState.update { it.copy(currentScreen = MenuScreen.GAME_MODE) }
    }

    fun onPartnerBotSettingsSelected() {
        _uiState.update { it.copy(currentScreen = MenuScreen.PARTNER_BOT_SETTINGS) }
    }

    fun onPartnerBotSettingsBack() {
        _uiState.update { it.copy(currentScreen = MenuScreen.SETUP) }
    }

    fun beginGame() {
        val state = _uiState.value
        // Ignored while a wager is being placed, so a repeated tap cannot start a second wager or
        // match.
        if (wagerPlacementJob?.isActive == true) return
        // A wagered match must be confirmed before it starts
        if (state.wagerAmount > 0) {
            _uiState.update { it.copy(showWagerConfirmation = true) }
        } else {
            startLocalMatch(state.pendingSettings)
        }
    }

    fun confirmWagerAndBeginGame() {
        if (wagerPlacementJob?.isActive == true) return
        val state = _uiState.value
        // Re-clamped against the current balance and difficulty, since the wallet in state may
        // have changed after the amount was picked.
        val confirmedStake = WagerRules.clampStake(
            state.wagerAmount,
            state.botDifficulty,
            state.wallet.points
        )
        // A stake of zero or less after clamping closes the dialog with an error instead of
        // starting an unwagered match.
        if (confirmedStake <= 0) {
            _uiState.update {
                it.copy(
                    wagerErrorMessage = "That wager is no longer available",
                    showWagerConfirmation = false
                )
            }
            return
        }
        // Without a wallet repository, the wager cannot be placed and the match does not start.
        val repository = walletRepository ?: run {
            _uiState.update {
                it.copy(
                    wagerErrorMessage = "Wager service unavailable",
                    showWagerConfirmation = false
                )
            }
            return
        }
        // One random value serves as both the session seed and the match id suffix; for example,
        // seed 42 gives match id "local-42".
        val sessionSeed = Random.nextLong()
        val matchId = "local-$sessionSeed"
        // The dialog closes and any old error clears before the wallet call starts; placeWager
        // works from the state snapshot taken above, not from later changes.
        _uiState.update {
            it.copy(
                wagerErrorMessage = null,
                showWagerConfirmation = false
            )
        }
        wagerPlacementJob = viewModelScope.launch {
            placeWager(
                repository = repository,
                matchId = matchId,
                stake = confirmedStake,
                state = state,
                sessionSeed = sessionSeed
            )
        }
    }

    fun cancelWagerConfirmation() {
        _uiState.update { it.copy(showWagerConfirmation = false) }
    }

    // ========== Game Setup ==========

    fun updatePendingSettings(settings: GameSettings) {
        // State updates at once, and persisting runs afterwards; it does nothing when there is no
        // preferences repository.
        _uiState.update { it.copy(pendingSettings = settings) }
        viewModelScope.launch {
            preferencesRepository?.setDefaultGameSettings(settings)
        }
    }

    fun updateBotDifficulty(difficulty: BotDifficulty) {
        // The stake is re-clamped because the allowed range depends on the difficulty
        _uiState.update {
            it.copy(
                botDifficulty = difficulty,
                wagerAmount = WagerRules.clampStake(it.wagerAmount, difficulty, it.wallet.points)
            )
        }
        viewModelScope.launch {
            preferencesRepository?.setDefaultBotDifficulty(difficulty)
        }
    }

    fun updatePartnerBotSettings(settings: PartnerBotSettings) {
        _uiState.update { it.copy(partnerBotSettings = settings) }
        viewModelScope.launch {
            preferencesRepository?.setPartnerBotSettings(settings)
        }
    }

    fun updateWagerAmount(amount: Int) {
        // The requested amount is clamped to the difficulty's range and the current balance before
        // it is stored.
        _uiState.update {
            it.copy(
                wagerAmount = WagerRules.clampStake(
                    amount,
                    it.botDifficulty,
                    it.wallet.points
                )
            )
        }
    }

}
