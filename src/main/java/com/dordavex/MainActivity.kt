/*
 * Hosts the whole app in one Compose tree and switches between screens by reading menuScreen from
 * GameViewModel's UI state. A null menuScreen shows the local game screen. Each screen gets plain
 * values from that state, and its callbacks point back at view-model methods, so events go to a
 * view model and new state comes back through recomposition. OnlineRoomViewModel holds its own
 * state, and it is collected only on the online screen. An anonymous sign-in starts in the
 * background during onCreate.
 */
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
 * Single activity for the app; both view models come from its ViewModelStore, so they and their
 * state outlive rotation while the activity object is rebuilt.
 */
class MainActivity : ComponentActivity() {
    /**
     * A custom factory is needed so GameViewModel can be built with its preferences and wallet
     * repositories. The ViewModelStore keeps the instance across configuration changes, so create
     * runs only when the store has none.
     */
    private val viewModel: GameViewModel by viewModels { MainActivityViewModelFactory(this) }
    /**
     * Uses the default factory, so OnlineRoomViewModel needs a constructor that factory can call.
     * Like viewModel, it survives configuration changes, so lobby state is kept across rotation.
     */
    private val onlineRoomViewModel: OnlineRoomViewModel by viewModels()
    /**
     * Built on first access, which happens inside the sign-in coroutine launched in onCreate.
     * Being an instance field, a recreated activity builds a fresh one.
     */
    private val authRepository: FirebaseAuthRepository by lazy { FirebaseAuthRepository() }
    /**
     * Asks the view hierarchy to dispatch window insets again on every resume, so the edge-to-edge
     * layout gets current insets after returning to the foreground.
     */
    override fun onResume() { super.onResume(); window.decorView.requestApplyInsets() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is a plain blocking call made before the sign-in coroutine is launched, so it
        // finishes before signInAnonymouslyIfNeeded can run.
        FirebaseEmulatorConfig.configureIfNeeded()
        // Called before setContent, so the first composed frame already draws behind the system
        // bars.
        enableEdgeToEdge()
        // Background anonymous sign-in; a failure is swallowed.
        lifecycleScope.launch { runCatching { authRepository.signInAnonymouslyIfNeeded() } }
        // Everything inside is rebuilt on each activity recreation, including the remembered
        // animation below.
        setContent {
            // Each uiState emission recomposes this block; every branch below reads the same
            // snapshot ui, and the callback lambdas are recreated with it.
            val ui by viewModel.uiState.collectAsState()
            // Animated wallet balance shown on the menu screens.
            val animatedPoints = remember { Animatable(ui.wallet.points.toFloat()) }
            // Keyed on the balance: a change cancels any running animation and starts a new
            // animateTo from the current displayed value. For example, a change from 100 to 250
            // makes the value climb through floats such as 176.4, which callers show as 176 after
            // roundToInt.
            LaunchedEffect(ui.wallet.points) { animatedPoints.animateTo(ui.wallet.points.toFloat()) }
            // Wraps every screen, so a theme or card-back change in the setup screen takes effect
            // on all screens at once.
            SpadesTheme(ui.themeOption, ui.selectedCardBack) {
                // Sits outside the when, so it stays in composition while the screens switch and
                // only its enabled flag changes.
                ThemeMusicHost(enabled = ui.themeMusicEnabled)
                // The branches cover every MenuScreen value shown here plus null; a new enum value
                // needs a branch here for the when to compile.
                when (ui.menuScreen) {
                    // SPLASH and GAME_MODE register no BackHandler, so system back goes to the
                    // activity's default handling there.
                    MenuScreen.SPLASH -> SplashScreen(onComplete = viewModel::onSplashComplete)
                    // The balance is the animated float rounded to the nearest whole point, not
                    // the raw wallet value.
                    MenuScreen.GAME_MODE -> GameModeScreen(
                        points = animatedPoints.value.roundToInt(),
                        onVsBots = viewModel::onGameModeSelected,
                        onOnline = viewModel::onOnlineModeSelected,
                        onMarketplace = viewModel::onMarketplaceSelected,
                    )

                    MenuScreen.MARKETPLACE -> {
                        // Sends system back to the same method as the on-screen back button, so
                        // both paths leave the marketplace the same way.
                        BackHandler(enabled = true) { viewModel.onMarketplaceBack() }
                        MarketplaceScreen(
                            wallet = ui.wallet,
                            selectedAvatarId = ui.selectedAvatarId,
                            message = ui.toastMessage,
                            onPurchase = viewModel::purchaseItem,
                            onEquipAvatar = viewModel::selectAvatar,
                            onEquipAnimation = viewModel::equipAnimationSkin,
                            onBack = viewModel::onMarketplaceBack,
                        )
                    }

                    MenuScreen.ONLINE -> {
                        // System back, onLeaveRoom and onBack all run the same pair of calls, in
                        // the same order: leave the room first, then change the menu screen. Keep
                        // the three in step when changing one.
                        BackHandler(enabled = true) {
                            onlineRoomViewModel.leaveRoom()
                            viewModel.onOnlineBack()
                        }
                        // Collected only while this branch is composed; on any other screen
                        // nothing collects the online state here.
                        val online by onlineRoomViewModel.uiState.collectAsState()
                        // pendingSettings lives in GameViewModel and is shared with the setup
                        // screen. Edits made here through onSettingsChanged are what createRoom
                        // reads on the next recomposition, along with the current display name and
                        // avatar.
                        OnlineLobbyScreen(
                            state = online,
                            pendingSettings = ui.pendingSettings,
                            onCreateRoom = { onlineRoomViewModel.createRoom(ui.playerDisplayName, ui.selectedAvatarId, ui.pendingSettings) },
                            onJoinRoom = { inviteCode -> onlineRoomViewModel.joinRoom(inviteCode, ui.playerDisplayName, ui.selectedAvatarId) },
                            onSettingsChanged = viewModel::updatePendingSettings,
                            onChooseSeat = onlineRoomViewModel::chooseSeat,
                            onSetReady = onlineRoomViewModel::setReady,
                            onStartGame = onlineRoomViewModel::startOnlineGame,
                            onFillWithBots = onlineRoomViewModel::fillEmptySeatsWithBots,
                            onFinishDeal = onlineRoomViewModel::finishOnlineDeal,
                            onSubmitBid = onlineRoomViewModel::submitBid,
                            onPlayCard = onlineRoomViewModel::playCard,
                            onResolveTrick = onlineRoomViewModel::resolveOnlineTrick,
                            onStartNextHand = onlineRoomViewModel::startNextHand,
                            onLeaveRoom = {
                                onlineRoomViewModel.leaveRoom()
                                viewModel.onOnlineBack()
                            },
                            onBack = {
                                onlineRoomViewModel.leaveRoom()
                                viewModel.onOnlineBack()
                            },
                            onClearError = onlineRoomViewModel::clearError,
                        )
                    }

                    MenuScreen.SETUP -> {
                        // Back goes through onSetupBack, the same method the screen's own back
                        // callback uses.
                        BackHandler(enabled = true) { viewModel.onSetupBack() }
                        // Both onConfirmWager and onStartGame are wired; showWagerConfirm tells
                        // the screen whether to show the confirm dialog that calls
                        // confirmWagerAndBeginGame.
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
                            onSelectTheme = viewModel::selectTheme,
                            onSelectCardBack = viewModel::selectCardBack,
                            onSelectTrickCloseSpeed = viewModel::selectTrickCloseSpeed,
                            onToggleConfirmPlay = viewModel::selectConfirmPlayEnabled,
                            onTogglePlayClock = viewModel::selectPlayClockEnabled,
                            onSelectPlayClockDuration = viewModel::selectPlayClockDuration,
                            onToggleSoundEffects = viewModel::selectSoundEffectsEnabled,
                            onToggleThemeMusic = viewModel::selectThemeMusicEnabled,
                            onToggleVisualEffects = viewModel::selectVisualEffectsEnabled,
                            onSettingsChange = viewModel::updatePendingSettings,
                            onSelectDifficulty = viewModel::updateBotDifficulty,
                            onSelectWager = viewModel::updateWagerAmount,
                            onOpenPartnerBotSettings = viewModel::onPartnerBotSettingsSelected,
                            onDismissWagerConfirm = viewModel::cancelWagerConfirmation,
                            onBack = viewModel::onSetupBack,
                            onConfirmWager = viewModel::confirmWagerAndBeginGame,
                            onOpenMarketplace = viewModel::onMarketplaceSelected,
                            onStartGame = viewModel::beginGame,
                        )
                    }

                    MenuScreen.PARTNER_BOT_SETTINGS -> {
                        // System back and the screen's onBack both call onPartnerBotSettingsBack.
                        BackHandler(enabled = true) { viewModel.onPartnerBotSettingsBack() }
                        // Difficulty is passed for display only; no callback here changes it, so
                        // it is edited on the setup screen.
                        PartnerBotSettingsScreen(
                            settings = ui.partnerBotSettings,
                            difficulty = ui.botDifficulty,
                            onSettingsChanged = viewModel::updatePartnerBotSettings,
                            onBack = viewModel::onPartnerBotSettingsBack,
                        )
                    }

                    // The local game screen gets the whole ui state, not chosen fields.
                    // onVisitMarketplace calls returnToMenu and then onMarketplaceSelected, in
                    // that order, using the same two methods that the return-to-menu and
                    // marketplace callbacks use elsewhere.
                    null -> LocalGameScreen(
                        ui = ui,
                        onPlayCard = viewModel::playLocalCard,
                        onToggleSuit = viewModel::toggleSuit,
                        onBid = viewModel::placeBid,
                        onInvalidTap = viewModel::onInvalidTap,
                        onNextHand = viewModel::nextHand,
                        onPause = viewModel::pauseGame,
                        onResume = viewModel::resumeGame,
                        onContinueTeamBidAnnounce = viewModel::continueFromTeamBidAnnouncement,
                        onConfirmPendingPlay = viewModel::confirmPendingPlay,
                        onCancelPendingPlay = viewModel::cancelPendingPlay,
                        onContinueAfterInterrupt = viewModel::continueAfterInterrupt,
                        onReturnToMenu = viewModel::returnToMenu,
                        onVisitMarketplace = {
                            viewModel.returnToMenu()
                            viewModel.onMarketplaceSelected()
                        },
                        onRematchRequested = viewModel::requestRematch,
                        onRematchConfirmed = viewModel::confirmRematch,
                        onRematchCancelled = viewModel::cancelRematchRequest,
                        onDealSequenceFinished = viewModel::onDealSequenceFinished,
                        onMessageConsumed = viewModel::clearMessage,
                        onHoldForMoment = viewModel::holdForMoment,
                        onReviewPlays = viewModel::showMatchReview,
                        onDismissMatchReview = viewModel::dismissMatchReview,
                        modifier = Modifier,
                    )
                }
            }
        }
    }

}
