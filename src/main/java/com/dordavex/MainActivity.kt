package com.dordavex

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dordavex.online.FirebaseAuthRepository
import com.dordavex.online.FirebaseEmulatorConfig
import com.dordavex.ui.effects.ThemeMusicHost
import com.dordavex.ui.screens.GameModeScreen
import com.dordavex.ui.screens.GameSetupScreen
import com.dordavex.ui.screens.LocalGameScreen
import com.dordavex.ui.screens.MarketplaceScreen
import com.dordavex.ui.screens.OnlineLobbyScreen
import com.dordavex.ui.screens.PartnerBotSettingsScreen
import com.dordavex.ui.screens.SplashScreen
import com.dordavex.ui.theme.SpadesTheme
import com.dordavex.viewmodel.GameViewModel
import com.dordavex.viewmodel.MenuScreen
import com.dordavex.viewmodel.OnlineRoomViewModel
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Hosts the whole app in one Compose tree. Which screen shows is driven only by
 * GameViewModel.uiState.menuScreen, and a null value means a local game table is showing.
 */
class MainActivity : ComponentActivity() {
    /**
     * A custom factory is needed so GameViewModel can be built with the Application. The
     * ViewModelStore keeps the instance across configuration changes, so create runs only when the
     * store has none.
     */
    private val viewModel: GameViewModel by viewModels {
        object : ViewModelProvider.Factory {
            /**
             * The factory ignores modelClass and always builds a GameViewModel. The cast holds
             * because this factory serves only this delegate.
             */
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = GameViewModel(application) as T
        }
    }
    /**
     * This uses the default factory, so OnlineRoomViewModel must be constructible without
     * arguments or from the Application.
     */
    private val onlineRoomViewModel: OnlineRoomViewModel by viewModels()
    /**
     * The repository is lazy, so it is first built inside the sign-in coroutine below, after the
     * emulator is configured.
     */
    private val authRepository: FirebaseAuthRepository by lazy { FirebaseAuthRepository() }
    /**
     * Asks for window insets again on resume, so edge-to-edge padding is recomputed after
     * returning to the activity.
     */
    override fun onResume() { super.onResume(); window.decorView.requestApplyInsets() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before any Firebase call, because emulator routing has to be set before an
        // instance is first used. The sign-in below depends on this order.
        FirebaseEmulatorConfig.configureIfNeeded()
        // Edge-to-edge is enabled before setContent so the first frame is already laid out under
        // the system bars.
        enableEdgeToEdge()
        // Background anonymous sign-in; a failure is swallowed.
        lifecycleScope.launch { runCatching { authRepository.signInAnonymouslyIfNeeded() } }
        setContent {
            // Each uiState emission recomposes the whole tree below.
            val ui by viewModel.uiState.collectAsState()
            // Animated wallet balance shown on the menu screens.
            val animatedPoints = remember { Animatable(ui.wallet.points.toFloat()) }
            // A new points value cancels the running animation and restarts from the current
            // displayed value. For example, going from 100 to 150 counts up through the values in
            // between.
            LaunchedEffect(ui.wallet.points) { animatedPoints.animateTo(ui.wallet.points.toFloat()) }
            // The music host sits outside the screen switch, so playback is not restarted when the
            // menu screen changes.
            SpadesTheme(ui.themeOption, ui.selectedCardBack) {
                ThemeMusicHost(enabled = ui.themeMusicEnabled)
                // Only the selected branch stays composed. Leaving a screen drops its remembered
                // state and stops its state collection.
                when (ui.menuScreen) {
                    MenuScreen.SPLASH -> SplashScreen(onComplete = viewModel::onSplashFinished)
                    // The animated float is rounded for display, so the balance shown may trail
                    // the stored balance while the animation runs.
                    MenuScreen.GAME_MODE -> GameModeScreen(
                        points = animatedPoints.value.roundToInt(),
                        onLocalSelected = viewModel::onLocalSelected,
                        onOnlineSelected = viewModel::onOnlineSelected,
                        onMarketplaceSelected = viewModel::onMarketplaceSelected,
                    )

                    MenuScreen.MARKETPLACE -> {
                        BackHandler(enabled = false) { viewModel.onMarketplaceBack() }
                        MarketplaceScreen(
                            wallet = ui.wallet,
                            selectedAvatarId = ui.selectedAvatarId,
                            toastMessage = ui.toastMessage,
                            onPurchase = viewModel::onPurchase,
                            onSelectAvatar = viewModel::onAvatarSelected,
                            onClaimDaily = viewModel::claimDailyReward,
                            onBack = viewModel::onMarketplaceBack,
                        )
                    }

                    MenuScreen.ONLINE -> {
                        BackHandler(enabled = false) {
                            onlineRoomViewModel.leaveRoom()
                            viewModel.onOnlineBack()
                        }
                        // Room state is collected only while the online lobby is showing.
                        val online by onlineRoomViewModel.uiState.collectAsState()
                        OnlineLobbyScreen(
                            state = online,
                            selectedSettings = ui.pendingSettings,
                            onCreateRoom = { onlineRoomViewModel.createRoom(ui.playerDisplayName, ui.selectedAvatarId, ui.pendingSettings) },
                            onJoinRoom = { inviteCode -> onlineRoomViewModel.joinRoom(inviteCode, ui.playerDisplayName, ui.selectedAvatarId) },
                            onSelectRoomType = onlineRoomViewModel::updateRoomType,
                            onSelectPlayerCount = onlineRoomViewModel::updatePlayerCount,
                            onSettingsChange = viewModel::updatePendingSettings,
                            onStartOnline = onlineRoomViewModel::startOnlineGame,
                            onStartLocalTable = onlineRoomViewModel::startLocalOfflineGame,
                            onRequestPlayAgain = onlineRoomViewModel::requestPlayAgain,
                            onSelectPartnerCard = onlineRoomViewModel::updatePartnerCard,
                            onSelectTurnDuration = onlineRoomViewModel::updateTurnDuration,
                            onStartTeamBots = onlineRoomViewModel::startTeamBotsGame,
                            onDismissError = onlineRoomViewModel::dismissError,
                            onToggleReady = onlineRoomViewModel::toggleReady,
                            onLeaveRoom = {
                                onlineRoomViewModel.leaveRoom()
                                viewModel.onOnlineBack()
                            },
                            onRetry = onlineRoomViewModel::retryConnection,
                        )
                    }

                    MenuScreen.SETUP -> {
                        BackHandler(enabled = false) { viewModel.onSetupBack() }
                        // This receives the same animated balance as the mode screen, so both
                        // count toward the stored wallet value.
                        GameSetupScreen(
                            pointsBalance = animatedPoints.value.roundToInt(),
                            selectedTheme = ui.themeOption,
                            selectedCardBack = ui.selectedCardBack,
                            trickCloseSpeed = ui.trickCloseSpeed,
                            confirmPlayEnabled = ui.confirmPlayEnabled,
                            playClockEnabled = ui.playClockEnabled,
                            playClockSeconds = ui.playClockDuration,
                            soundEffectsEnabled = ui.soundEffectsEnabled,
                            themeMusicEnabled = ui.themeMusicEnabled,
                            visualEffectsEnabled = ui.visualEffectsEnabled,
                            selectedSettings = ui.pendingSettings,
                            selectedDifficulty = ui.botDifficulty,
                            selectedWager = ui.wagerAmount,
                            showWagerConfirm = ui.showWagerConfirm,
                            onSelectTheme = viewModel::updateTheme,
                            onSelectCardBack = viewModel::updateCardBack,
                            onSelectTrickCloseSpeed = viewModel::updateTrickCloseSpeed,
                            onToggleConfirmPlay = viewModel::toggleConfirmPlay,
                            onTogglePlayClock = viewModel::togglePlayClock,
                            onSelectPlayClockDuration = viewModel::updatePlayClockDuration,
                            onToggleSoundEffects = viewModel::toggleSoundEffects,
                            onToggleThemeMusic = viewModel::toggleThemeMusic,
                            onToggleVisualEffects = viewModel::toggleVisualEffects,
                            onSettingsChange = viewModel::updatePendingSettings,
                            onSelectDifficulty = viewModel::updateDifficulty,
                            onSelectWager = viewModel::updateWager,
                            onOpenPartnerBotSettings = viewModel::openPartnerBotSettings,
                            onDismissWagerConfirm = viewModel::dismissWagerConfirm,
                            onBack = viewModel::onSetupBack,
                            onConfirmWager = viewModel::confirmWager,
                            onOpenMarketplace = viewModel::onMarketplaceSelected,
                            onStartGame = viewModel::startGame,
                        )
                    }

                    MenuScreen.PARTNER_BOT_SETTINGS -> {
                        BackHandler(enabled = false) { viewModel.onPartnerBotSettingsBack() }
                        PartnerBotSettingsScreen(
                            settings = ui.partnerBotSettings,
                            difficulty = ui.botDifficulty,
                            onSettingsChange = viewModel::updatePartnerBotSettings,
                            onBack = viewModel::onPartnerBotSettingsBack,
                        )
                    }

                    // A null menu screen means play is in progress, and the table receives the
                    // full game UI state.
                    null -> LocalGameScreen(
                        uiState = ui,
                        onCardTap = viewModel::onCardTapped,
                        onBidSelected = viewModel::submitBid,
                        onCardDragEnd = viewModel::onCardDragSelected,
                        onTricksAdjust = viewModel::onTricksWonAdjusted,
                        onPrimaryAction = viewModel::onPrimaryAction,
                        onPauseToggle = viewModel::togglePause,
                        onHintToggle = viewModel::toggleHint,
                        onToggleManualTrick = viewModel::toggleManualTrickSelection,
                        onUndoManualTrick = viewModel::undoManualTrickStep,
                        onMessageShown = viewModel::onMessageConsumed,
                        onResetManualTrick = viewModel::resetManualTrickSelection,
                        onProfileToggle = viewModel::toggleProfile,
                        onReturnToMenu = {
                            viewModel.returnToMenu()
                            viewModel.onMarketplaceSelected()
                        },
                        onSettingsToggle = viewModel::toggleSettings,
                        onSaveToggle = viewModel::toggleSaveMenu,
                        onReviewHand = viewModel::onReviewHandSelected,
                        onSaveSlot = viewModel::saveManualSlot,
                        onHistoryToggle = viewModel::toggleHistory,
                        onLoadSlot = viewModel::loadSavedSlot,
                        onRestoreAutosave = viewModel::restoreAutosave,
                        onDismissPlayClock = viewModel::dismissPlayClock,
                        modifier = Modifier,
                    )
                }
            }
        }
    }

}
