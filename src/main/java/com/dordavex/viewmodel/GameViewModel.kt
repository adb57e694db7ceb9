/*
 * Drives a local Spades match and its menus from one MutableStateFlow of GameUiState that the UI
 * observes. User handlers either copy a field into that state and persist it through the optional
 * preferences repository, or call SpadesEngine for the next GameState and pass it to updateGame.
 * updateGame merges that engine state with derived UI fields, then calls syncAutomation.
 * syncAutomation cancels the running automation and play-clock jobs and starts whichever one the
 * new phase needs, so each engine step schedules the next. Rewards go through the optional wallet
 * repository, and id sets cleared at every match start keep a given win, round or loss from being
 * settled twice in a match.
 */
package com.dordavex.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordavex.engine.BotDifficulty
import com.dordavex.engine.Card
import com.dordavex.engine.GamePhase
import com.dordavex.engine.GameSettings
import com.dordavex.engine.GameState
import com.dordavex.engine.MomentumEvaluator
import com.dordavex.engine.PartnerBotSettings
import com.dordavex.engine.PlayedCard
import com.dordavex.engine.Seat
import com.dordavex.engine.SpadesEngine
import com.dordavex.engine.Suit
import com.dordavex.engine.Team
import com.dordavex.engine.suitDisplayOrder
import com.dordavex.persistence.AppPreferencesRepository
import com.dordavex.ui.theme.CardBackOption
import com.dordavex.ui.theme.SpadesThemeOption
import com.dordavex.wallet.AnimationSlot
import com.dordavex.wallet.LocalMatchClaim
import com.dordavex.wallet.LocalRoundClaim
import com.dordavex.wallet.PointsFormula
import com.dordavex.wallet.RoundPointsFormula
import com.dordavex.wallet.StarterAvatarIds
import com.dordavex.wallet.WagerRules
import com.dordavex.wallet.WalletRepository
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Both repositories may be null; every persistence and wallet call goes through a null check or
 * ?., so without them the model still runs a full local game and skips only saving and crediting.
 */
class GameViewModel(
    private val preferencesRepository: AppPreferencesRepository? = null,
    private val walletRepository: WalletRepository? = null
) : ViewModel() {

    internal companion object {
        /**
         * Pause before each bot card in the PLAYING phase, so bot plays appear one at a time
         * rather than instantly.
         */
        private const val BOT_TIMEOUT_MS = 1200L
        /**
         * Wait applied in TURN_START before SpadesEngine.beginTurn moves the game on.
         */
        private const val TURN_START_DELAY_MS = 300L
        private const val MOMENT_REGISTRATION_GRACE_MS = 48L
        /**
         * Minimum hold in ROUND_TRANSITION before finishRoundTransition; delayRespectingMomentHold
         * can stretch it while a moment hold is pending.
         */
        const val TRICK_RESOLVE_BASE_HOLD_MS = 900L
        /**
         * Minimum hold at GAME_OVER, after settlement and before showMatchResults; it too is
         * stretched by any moment hold.
         */
        const val KO_PRE_HOLD_MS = 48L
    }

    /**
     * Coroutine started by syncAutomation to advance non-South phases; syncAutomation always
     * cancels it first, so at most one runs.
     */
    private var automationJob: Job? = null
    /**
     * South's play-clock countdown; cancelled by stopAutomation and, once a trick-closing card is
     * down, by commitCardWithReveal.
     */
    private var localTimeoutJob: Job? = null
    /**
     * While this job is active, beginGame and confirmWagerAndBeginGame return early, so a second
     * tap cannot start a second wager placement.
     */
    internal var wagerPlacementJob: Job? = null

    /**
     * Internal so the sync and wager actions, which receive this model, can read and write the
     * same state; every change here is a copy of the immutable GameUiState.
     */
    internal val _uiState = MutableStateFlow(GameUiState())
    val uiState: StateFlow<GameUiState> = _uiState.asStateFlow()
    /**
     * Ids already credited in the current match, "local-<tableSeed>" for wins and
     * "local-<tableSeed>-round-<hand>" for rounds; Set.add returning false is the duplicate check.
     */
    private val creditedLocalMatchIds = mutableSetOf<String>()
    private val creditedLocalRoundIds = mutableSetOf<String>()
    /**
     * Match ids whose loss was already recorded; like the two sets above it is cleared only in
     * startLocalMatch.
     */
    private val settledLossMatchIds = mutableSetOf<String>()

    /**
     * Each present repository gets one coroutine in viewModelScope running its sync action with
     * this model; the coroutines end when the scope is cancelled.
     */
    init {
        preferencesRepository?.let { repository ->
            viewModelScope.launch { PreferencesSyncAction(repository, this@GameViewModel)() }
        }
        walletRepository?.let { repository ->
            viewModelScope.launch { WalletSyncAction(repository, this@GameViewModel)() }
        }
    }

    // ========== Navigation ==========

    fun onSplashComplete() {
        // The navigation handlers below only switch menuScreen; the game itself leaves the menus
        // when startLocalMatch sets menuScreen to null.
        _uiState.update { it.copy(menuScreen = MenuScreen.GAME_MODE) }
    }

    fun onGameModeSelected() {
        _uiState.update { it.copy(menuScreen = MenuScreen.SETUP) }
    }

    fun onOnlineModeSelected() {
        _uiState.update { it.copy(menuScreen = MenuScreen.ONLINE) }
    }

    fun onOnlineBack() {
        _uiState.update { it.copy(menuScreen = MenuScreen.GAME_MODE) }
    }

    fun onMarketplaceSelected() {
        _uiState.update { it.copy(menuScreen = MenuScreen.MARKETPLACE) }
    }

    fun onMarketplaceBack() {
        _uiState.update { it.copy(menuScreen = MenuScreen.GAME_MODE) }
    }

    fun onSetupBack() {
        _uiState.update { it.copy(menuScreen = MenuScreen.GAME_MODE) }
    }

    fun onPartnerBotSettingsSelected() {
        _uiState.update { it.copy(menuScreen = MenuScreen.PARTNER_BOT_SETTINGS) }
    }

    fun onPartnerBotSettingsBack() {
        _uiState.update { it.copy(menuScreen = MenuScreen.SETUP) }
    }

    /**
     * Starts from pendingSettings; a positive wagerAmount opens the confirmation dialog instead,
     * and a zero amount starts an unwagered match at once with a random seed.
     */
    fun beginGame() {
        val state = _uiState.value
        if (wagerPlacementJob?.isActive == true) return
        // A wagered match must be confirmed before it starts
        if (state.wagerAmount > 0) {
            _uiState.update { it.copy(showWagerConfirm = true) }
        } else {
            startLocalMatch(state.pendingSettings)
        }
    }

    fun confirmWagerAndBeginGame() {
        if (wagerPlacementJob?.isActive == true) return
        val state = _uiState.value
        // The stake is clamped again at confirm time against the current difficulty and wallet
        // points, since either may have changed after the amount was picked; a result of zero or
        // less cancels the start.
        val confirmedStake = WagerRules.clampStake(
            state.wagerAmount,
            state.botDifficulty,
            state.wallet.points
        )
        if (confirmedStake <= 0) {
            _uiState.update {
                it.copy(
                    toastMessage = "That wager is no longer available",
                    showWagerConfirm = false
                )
            }
            return
        }
        // A wager cannot be placed without a wallet repository, so the dialog closes with a
        // message and no match starts.
        val repository = walletRepository ?: run {
            _uiState.update {
                it.copy(
                    toastMessage = "Wager service unavailable",
                    showWagerConfirm = false
                )
            }
            return
        }
        // One random seed serves as both the match id suffix and the seed handed to the placement
        // action; seed 42, for example, gives matchId "local-42".
        val sessionSeed = Random.nextLong()
        val matchId = "local-$sessionSeed"
        // The dialog is closed and the toast cleared before the placement coroutine starts, so the
        // UI stops showing the prompt while the wager is placed.
        _uiState.update {
            it.copy(
                toastMessage = null,
                showWagerConfirm = false
            )
        }
        wagerPlacementJob = viewModelScope.launch {
            WagerPlacementAction(
                repository = repository,
                matchId = matchId,
                stake = confirmedStake,
                snapshot = state,
                model = this@GameViewModel,
                seed = sessionSeed
            )()
        }
    }

    /**
     * Only hides the dialog; wagerAmount stays as chosen for the next attempt.
     */
    fun cancelWagerConfirmation() {
        _uiState.update { it.copy(showWagerConfirm = false) }
    }

    // ========== Game Setup ==========

    fun updatePendingSettings(settings: GameSettings) {
        // The state changes synchronously; the save runs in a coroutine, and with no preferences
        // repository it does nothing.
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

    /**
     * Any requested amount is stored only after clamping to the difficulty and current points, so
     * a clamp to zero later makes beginGame start without the wager dialog.
     */
    fun updateWagerAmount(amount: Int) {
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


    // The option setters update the UI state first, then persist the choice through
    // the preferences repository when one is available.
    fun selectTheme(themeOption: SpadesThemeOption) {
        _uiState.update { it.copy(themeOption = themeOption) }
        viewModelScope.launch {
            preferencesRepository?.setSelectedTheme(themeOption)
        }
    }

    fun selectCardBack(cardBackOption: CardBackOption) {
        _uiState.update { it.copy(selectedCardBack = cardBackOption) }
        viewModelScope.launch {
            preferencesRepository?.setSelectedCardBack(cardBackOption)
        }
    }

    /**
     * The chosen speed supplies revealDelayMs for trick-closing plays in commitCardWithReveal and
     * settleDelayMs for the TRICK_RESOLVING hold in the automation loop.
     */
    fun selectTrickCloseSpeed(speed: TrickCloseSpeed) {
        _uiState.update { it.copy(trickCloseSpeed = speed) }
        viewModelScope.launch {
            preferencesRepository?.setTrickCloseSpeed(speed)
        }
    }

    fun selectConfirmPlayEnabled(enabled: Boolean) {
        _uiState.update { it.copy(confirmPlayEnabled = enabled) }
        viewModelScope.launch {
            preferencesRepository?.setConfirmPlayEnabled(enabled)
        }
    }

    /**
     * syncAutomation reads this flag on South's PLAYING turn, so a change takes effect at the next
     * sync, not on a countdown already running.
     */
    fun selectPlayClockEnabled(enabled: Boolean) {
        _uiState.update { it.copy(playClockEnabled = enabled) }
        viewModelScope.launch {
            preferencesRepository?.setPlayClockEnabled(enabled)
        }
    }

    /**
     * The duration is read once when a countdown starts, so a new value applies from South's next
     * turn.
     */
    fun selectPlayClockDuration(duration: PlayClockDuration) {
        _uiState.update { it.copy(playClockDuration = duration) }
        viewModelScope.launch {
            preferencesRepository?.setPlayClockDuration(duration)
        }
    }

    fun selectSoundEffectsEnabled(enabled: Boolean) {
        _uiState.update { it.copy(soundEffectsEnabled = enabled) }
        viewModelScope.launch {
            preferencesRepository?.setSoundEffectsEnabled(enabled)
        }
    }

    fun selectThemeMusicEnabled(enabled: Boolean) {
        _uiState.update { it.copy(themeMusicEnabled = enabled) }
        viewModelScope.launch {
            preferencesRepository?.setThemeMusicEnabled(enabled)
        }
    }

    // The handlers that change display settings, the player's name, avatar choice, animation
    // skins and purchases.
    fun selectVisualEffectsEnabled(enabled: Boolean) {
        _uiState.update { it.copy(visualEffectsEnabled = enabled) }
        viewModelScope.launch { preferencesRepository?.setVisualEffectsEnabled(enabled) }
    }

    fun selectReducedMotion(enabled: Boolean) {
        _uiState.update { it.copy(reducedMotion = enabled) }
        viewModelScope.launch { preferencesRepository?.setReducedMotion(enabled) }
    }

    fun updatePlayerDisplayName(displayName: String) {
        // Blank or whitespace-only input becomes "Player"; e.g. "   " is saved as "Player", while
        // any other text is kept exactly, spaces included.
        val safeName = displayName.ifBlank { "Player" }
        _uiState.update { it.copy(playerDisplayName = safeName) }
        viewModelScope.launch { preferencesRepository?.setPlayerDisplayName(safeName) }
    }

    fun selectAvatar(avatarId: String?) {
        val state = _uiState.value
        // A null id skips the check and is always accepted; a non-null id must be owned in the
        // wallet or listed in StarterAvatarIds.
        if (avatarId != null && avatarId !in state.wallet.ownedItemIds && avatarId !in StarterAvatarIds) {
            showMessage("Unlock this avatar in the Marketplace first")
            return
        }
        // The selection and saved preference are set before the wallet equip call, and a failed
        // equip only shows a toast; selectedAvatarId keeps the new value.
        _uiState.update { it.copy(selectedAvatarId = avatarId) }
        viewModelScope.launch {
            preferencesRepository?.setSelectedAvatarId(avatarId)
            runCatching { walletRepository?.equipAvatar(avatarId) }
                .onFailure { showMessage(it.message ?: "Could not equip avatar") }
        }
    }

    // Wallet actions

    fun purchaseItem(itemId: String) {
        viewModelScope.launch {
            // With no wallet repository the call yields null and no message appears; a thrown
            // error shows its message or "Purchase failed".
            runCatching { walletRepository?.purchaseItem(itemId) }
                .onSuccess { result ->
                    if (result != null) {
                        showMessage(if (result.alreadyOwned) "Already owned" else "Unlocked!")
                    }
                }
                .onFailure { showMessage(it.message ?: "Purchase failed") }
        }
    }

    fun equipAnimationSkin(slot: AnimationSlot, skinId: String?) {
        val state = _uiState.value
        // A null skin id skips the ownership check and goes straight to the wallet call.
        if (skinId != null && skinId !in state.wallet.ownedItemIds) {
            showMessage("Unlock this animation in the Marketplace first")
            return
        }
        viewModelScope.launch {
            runCatching { walletRepository?.equipAnimationSkin(slot, skinId) }
                .onFailure { showMessage(it.message ?: "Could not equip animation") }
        }
    }

    // =========================================================================
    // Wager settlement
    // =========================================================================

    fun creditPointsForLocalWin() {
        // Guard: only credit once per match (uses tableSeed as unique match identifier)
        val snapshot = _uiState.value
        // Credits only a finished match won by North-South, the local team, since South is the
        // player.
        if (snapshot.game.phase != GamePhase.GAME_OVER) return
        if (snapshot.game.winner != Team.NORTH_SOUTH) return
        val matchId = "local-${snapshot.game.tableSeed}"
        // Set.add fails for a match already credited, so repeat calls from the automation loop or
        // the UI return here.
        if (!creditedLocalMatchIds.add(matchId)) return

        // Update UI with estimated points immediately
        val winScore = snapshot.game.teamScores.getValue(Team.NORTH_SOUTH)
        // getValue throws if a team is missing from the map, so both teams must be present in
        // teamScores and teamBags.
        val loseScore = snapshot.game.teamScores.getValue(Team.EAST_WEST)
        val northSouthBags = snapshot.game.teamBags.getValue(Team.NORTH_SOUTH)
        val lastHand = snapshot.game.lastHandScore
        // A Boston means North-South took all 13 tricks of the last hand; when lastHandScore or
        // the team entry is null the comparison is simply false.
        val isBostonWin = lastHand?.teamTricks?.get(Team.NORTH_SOUTH) == 13
        // The local estimate is shown at once; a successful credit replaces it with the
        // repository's pointsAwarded, and a failure clears it.
        val estimatedPoints = PointsFormula.calculate(
            winScore,
            loseScore,
            northSouthBags,
            isBostonWin,
            snapshot.botDifficulty
        )
        _uiState.update { it.copy(lastPointsAwarded = estimatedPoints) }

        // Actually credit points via repository
        val eastWestBags = snapshot.game.teamBags.getValue(Team.EAST_WEST)
        val targetScore = snapshot.game.settings.targetScore
        val difficultyStr = snapshot.botDifficulty.name.lowercase()
        // winnerTeam is fixed to "northSouth" because only a North-South win reaches this point;
        // the difficulty is sent as its lowercased enum name.
        val claim = LocalMatchClaim(
            matchId = matchId,
            winnerTeam = "northSouth",
            northSouthScore = winScore,
            eastWestScore = loseScore,
            northSouthBags = northSouthBags,
            eastWestBags = eastWestBags,
            targetScore = targetScore,
            bostonAchieved = isBostonWin,
            botDifficulty = difficultyStr
        )
        // Without a wallet repository only the estimate is shown and nothing is credited.
        if (walletRepository != null) {
            viewModelScope.launch {
                runCatching { walletRepository.creditLocalMatchPoints(claim) }
                    .onSuccess { result ->
                        _uiState.update {
                            // A Won wager result is written only when the match had a stake, read
                            // from the snapshot taken before the coroutine; otherwise any earlier
                            // result is kept.
                            it.copy(
                                lastPointsAwarded = result.pointsAwarded,
                                lastWagerResult = if (snapshot.activeWagerAmount > 0)
                                    WagerResult.Won(result.wagerRefunded, result.wagerProfitAwarded)
                                else it.lastWagerResult
                            )
                        }
                    }
                    .onFailure { error ->
                        _uiState.update {
                            // Clearing lastPointsAwarded on failure removes the estimate so the UI
                            // does not show points that were not credited.
                            it.copy(
                                toastMessage = error.message ?: "Reward unavailable",
                                lastPointsAwarded = null
                            )
                        }
                    }
            }
        }
    }

    /**
     * Credits the round just scored, in HAND_RESULTS or in GAME_OVER for the final hand; it
     * returns without a lastHandScore.
     */
    fun creditPointsForLocalRound() {
        val snapshot = _uiState.value
        val phase = snapshot.game.phase
        if (phase != GamePhase.HAND_RESULTS &&
            phase != GamePhase.GAME_OVER
        ) return

        val handScore = snapshot.game.lastHandScore ?: return
        // The round winner is derived from the net hand points; if North-South did not win it, the
        // shown round reward is cleared and nothing is credited.
        val winningTeam = RoundPointsFormula.winningTeam(handScore.netHandPoints)
        if (winningTeam != Team.NORTH_SOUTH) {
            _uiState.update { it.copy(lastRoundPointsAwarded = null) }
            return
        }

        // Dedup by unique round ID
        val matchId = "local-${snapshot.game.tableSeed}"
        // Example: tableSeed 7 and hand 3 give "local-7-round-3", so the same hand is credited
        // once even though both HAND_RESULTS and GAME_OVER call this.
        val roundId = "$matchId-round-${snapshot.game.handNumber}"
        if (!creditedLocalRoundIds.add(roundId)) return

        // Show estimated points immediately in the hand-results UI
        val estimatedRoundPoints = RoundPointsFormula.calculate(snapshot.botDifficulty)
        _uiState.update {
            it.copy(
                lastRoundPointsAwarded = estimatedRoundPoints
            )
        }

        // Credit points via repository
        val handNumber = snapshot.game.handNumber
        // getValue throws if netHandPoints lacks a team entry.
        val northSouthScore = handScore.netHandPoints.getValue(Team.NORTH_SOUTH)
        val eastWestScore = handScore.netHandPoints.getValue(Team.EAST_WEST)
        val difficultyStr = snapshot.botDifficulty.name.lowercase()
        val claim = LocalRoundClaim(
            matchId = matchId,
            roundNumber = handNumber,
            northSouthRoundPoints = northSouthScore,
            eastWestRoundPoints = eastWestScore,
            botDifficulty = difficultyStr
        )
        if (walletRepository != null) {
            viewModelScope.launch {
                runCatching { walletRepository.creditLocalRoundPoints(claim) }
                    .onSuccess { result ->
                        _uiState.update { it.copy(lastRoundPointsAwarded = result.pointsAwarded) }
                    }
                    .onFailure { error ->
                        _uiState.update {
                            it.copy(
                                toastMessage = error.message ?: "Round reward unavailable",
                                lastRoundPointsAwarded = null
                            )
                        }
                    }
            }
        }
    }

    /**
     * Records a lost stake locally when East-West won a wagered match; no repository call is made
     * here, and the match id set stops it from repeating.
     */
    fun settleWagerOnLocalLoss() {
        val snapshot = _uiState.value
        if (snapshot.game.phase != GamePhase.GAME_OVER) return
        if (snapshot.game.winner != Team.EAST_WEST) return
        if (snapshot.activeWagerAmount <= 0) return

        val matchId = "local-${snapshot.game.tableSeed}"
        if (!settledLossMatchIds.add(matchId)) return
        _uiState.update {
            it.copy(lastWagerResult = WagerResult.Lost(snapshot.activeWagerAmount))
        }
    }

    // =========================================================================
    // Core player actions
    // =========================================================================

    fun toggleSuit(suit: Suit) {
        // Tapping the expanded suit collapses it to null and any other suit switches to it;
        // updateGame later recomputes expandedSuit through preferredExpandedSuit.
        _uiState.update { state ->
            state.copy(
                expandedSuit = if (state.expandedSuit == suit) null else suit
            )
        }
    }

    fun placeBid(bid: Int) {
        val snapshot = _uiState.value
        // The phase checks run in this order so DEALING and BID_REVEAL get their own messages
        // before the general check for a South bidding turn.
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

        // The bid is always placed for Seat.SOUTH; SpadesEngine.placeBid throws on a bid it
        // rejects, and that message becomes the toast.
        runCatching {
            SpadesEngine.placeBid(snapshot.game, Seat.SOUTH, bid)
        }.onSuccess { next ->
            val tier = SpadesEngine.gradeSouthBidRead(snapshot.game, bid)
            val bidDecision = when (tier) {
                MomentumEvaluator.BidReadTier.BOLD -> GradedDecision(
                    id            = System.nanoTime(),
                    grade         = MomentumEvaluator.PlayGrade.GREAT,
                    label         = "Bold bid!"
                )
                MomentumEvaluator.BidReadTier.CAUTIOUS -> GradedDecision(
                    id            = System.nanoTime(),
                    grade         = MomentumEvaluator.PlayGrade.GOOD,
                    label         = "Playing it safe"
                )
                null -> null
            }
            val historyEntry = gradeHistoryEntryForBid(snapshot.game, bid)
            // clearToast removes any earlier warning, such as "Bidding first", once a bid goes
            // through.
            updateGame(
                next,
                clearToast            = true,
                gradedBid             = bidDecision,
                historyEntry          = historyEntry
            )
        }.onFailure { error ->
            showMessage(error.message ?: "Invalid bid")
        }
    }

    fun playLocalCard(card: Card) {
        val snapshot = _uiState.value
        if (!snapshot.isLocalTurn) {
            showMessage("Not your turn")
            return
        }
        // TRICK_RESOLVING is checked before the other phases so a tap on a closing trick names the
        // reason.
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

        // Legality is computed from South's hand, the cards already in the trick, the settings,
        // and whether spades have been broken in completed tricks or the current one.
        val legal = SpadesEngine.legalCards(
            hand = snapshot.localHand,
            currentTrick = snapshot.game.currentTrick,
            settings = snapshot.game.settings,
            spadesBroken = SpadesEngine.spadesBroken(
                completedTricks = snapshot.game.completedTricks,
                currentTrick = snapshot.game.currentTrick
            )
        )
        if (!legal.contains(card)) {
            // With a lead card the message names its suit lowercased, e.g. "Follow spades" when
            // spades were led; when South is leading there is no lead suit and the message is
            // "Illegal card".
            val leadSuit = snapshot.game.currentTrick.firstOrNull()?.card?.suit
            val suitHint = leadSuit?.name?.lowercase(Locale.ROOT)
            showMessage(if (suitHint != null) "Follow $suitHint" else "Illegal card")
            return
        }

        // In confirm mode the engine only moves to CONFIRM_PLAY with the card pending;
        // syncAutomation stops for that phase, and confirmPendingPlay or cancelPendingPlay
        // finishes it.
        if (snapshot.confirmPlayEnabled) {
            runCatching {
                SpadesEngine.enterConfirmPlay(snapshot.game, Seat.SOUTH, card)
            }.onSuccess { preview ->
                updateGame(preview)
            }.onFailure { error ->
                showMessage(error.message ?: "Cannot confirm play")
            }
            return
        }

        // The commit runs in a coroutine because commitCardWithReveal suspends through the reveal
        // delay when the card closes a trick.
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
                // The grade and history entry are computed from the pre-play snapshot, the state
                // the choice was made in.
                val decision = gradedDecisionForPlay(snapshot.game, card)
                val gradeEntry = gradeHistoryEntryForPlay(snapshot.game, card)
                updateGame(
                    next = nextState,
                    toastOverride = if (finishedTrick) {
                        "${seatLabel(nextState.turnSeat)} won trick"
                    } else {
                        null
                    },
                    gradedPlay = decision,
                    historyEntry = gradeEntry
                )
            }.onFailure { error ->
                if (error is CancellationException) return@onFailure
                showMessage(error.message ?: "Invalid card")
            }
        }
    }

    /**
     * Commits the card held in CONFIRM_PLAY; pendingSeat may be any seat, but grading and history
     * apply only when it is South.
     */
    fun confirmPendingPlay() {
        val snapshot = _uiState.value
        if (snapshot.game.phase != GamePhase.CONFIRM_PLAY) return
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
                    next = nextState,
                    toastOverride = if (finishedTrick) {
                        "${seatLabel(nextState.turnSeat)} won trick"
                    } else {
                        null
                    },
                    gradedPlay = decision,
                    historyEntry = gradeEntry
                )
            }.onFailure { error ->
                if (error is CancellationException) return@onFailure
                showMessage(error.message ?: "Could not confirm play")
            }
        }
    }

    /**
     * Returns the game from CONFIRM_PLAY through the engine; the card stays in hand and can be
     * chosen again.
     */
    fun cancelPendingPlay() {
        val snapshot = _uiState.value
        if (snapshot.game.phase != GamePhase.CONFIRM_PLAY) return
        runCatching {
            SpadesEngine.cancelConfirmPlay(snapshot.game)
        }.onSuccess { nextState ->
            updateGame(nextState)
        }.onFailure { error ->
            showMessage(error.message ?: "Could not cancel")
        }
    }

    /**
     * There is no phase check here, so the engine alone decides whether a pause is allowed; its
     * error becomes "Cannot pause now" when it has no message.
     */
    fun pauseGame() {
        val snapshot = _uiState.value
        runCatching {
            SpadesEngine.enterPause(snapshot.game)
        }.onSuccess { nextState ->
            updateGame(nextState)
        }.onFailure { error ->
            showMessage(error.message ?: "Cannot pause now")
        }
    }

    /**
     * After resuming, updateGame's syncAutomation restarts the clock or the automation loop for
     * the restored phase.
     */
    fun resumeGame() {
        val snapshot = _uiState.value
        if (snapshot.game.phase != GamePhase.PAUSED) return
        runCatching {
            SpadesEngine.resumeFromPause(snapshot.game)
        }.onSuccess { nextState ->
            updateGame(nextState)
        }.onFailure { error ->
            showMessage(error.message ?: "Cannot resume")
        }
    }

    /**
     * The team bid announcement waits here for the player; the automation loop never advances it.
     */
    fun continueFromTeamBidAnnouncement() {
        val snapshot = _uiState.value
        if (snapshot.game.phase != GamePhase.TEAM_BID_ANNOUNCE) return
        runCatching {
            SpadesEngine.beginPlay(snapshot.game)
        }.onSuccess { nextState ->
            updateGame(nextState)
        }.onFailure { error ->
            showMessage(error.message ?: "Cannot continue")
        }
    }

    /**
     * Recovery from RULES_INTERRUPT is user-driven; the loop and syncAutomation both stop in that
     * phase.
     */
    fun continueAfterInterrupt() {
        val snapshot = _uiState.value
        if (snapshot.game.phase != GamePhase.RULES_INTERRUPT) return
        runCatching {
            SpadesEngine.recoverFromRulesInterrupt(snapshot.game)
        }.onSuccess { nextState ->
            updateGame(nextState)
        }.onFailure { error ->
            showMessage(error.message ?: "Cannot recover")
        }
    }

    fun clearMessage() {
        _uiState.update { it.copy(toastMessage = null) }
    }

    /**
     * Holds only ever lengthen: the later of the current and the new deadline wins, so a request
     * ending at 4000 ms leaves an existing 5000 ms hold in place; non-positive durations do
     * nothing.
     */
    fun holdForMoment(durationMs: Long) {
        if (durationMs <= 0L) return
        val until = System.currentTimeMillis() + durationMs
        _uiState.update {
            it.copy(momentHoldUntilMs = maxOf(it.momentHoldUntilMs, until))
        }
    }

    fun onInvalidTap(message: String) {
        showMessage(message)
    }

    /**
     * Only between hands of an unfinished match; once a winner exists the game moves on through
     * GAME_OVER instead.
     */
    fun nextHand() {
        val snapshot = _uiState.value
        if (snapshot.game.phase != GamePhase.HAND_RESULTS || snapshot.game.winner != null) return
        runCatching {
            SpadesEngine.beginRoundTransition(snapshot.game)
        }.onSuccess { nextState ->
            updateGame(nextState)
        }.onFailure { error ->
            showMessage(error.message ?: "Cannot continue")
        }
    }

    /**
     * The game state is left as it was; the running jobs are cancelled here rather than left to
     * notice the menu on their own checks.
     */
    fun returnToMenu() {
        // Automation is stopped before the menu state is restored.
        stopAutomation()
        _uiState.update {
            it.copy(
                menuScreen = MenuScreen.GAME_MODE,
                toastMessage = null,
                showMatchReview = false
            )
        }
    }

    /** In-game "Play Again" request. */
    fun requestRematch() {
        _uiState.update { it.copy(showRematchConfirm = true) }
    }

    /** Undo the request before it is confirmed. */
    fun cancelRematchRequest() {
        _uiState.update { it.copy(showRematchConfirm = false) }
    }

    /** Confirm the rematch — restart with the same settings. */
    fun confirmRematch() {
        // Restarts with the finished match's settings, a new random seed and no stake, which also
        // clears the credit sets and grade history.
        val snapshot = _uiState.value
        startLocalMatch(snapshot.game.settings, false)
    }

    /** Clears the deal-animation hold for [handNumber] and resumes automation if it was active. */
    fun onDealSequenceFinished(handNumber: Int) {
        // Only a callback for the hand still being dealt and still held clears the hold, so a late
        // callback for an earlier hand is ignored.
        var shouldSync = false
        _uiState.update { state ->
            if (state.game.phase == GamePhase.DEALING &&
                state.game.handNumber == handNumber &&
                state.awaitingDealAnimationHand == handNumber
            ) {
                shouldSync = true
                state.copy(awaitingDealAnimationHand = null)
            } else {
                state
            }
        }
        if (shouldSync) {
            syncAutomation()
        }
    }

    /**
     * Dispatcher called after every updateGame and from startLocalMatch; stopping first ensures a
     * single automation job and a single clock at a time.
     */
    private fun syncAutomation() {
        stopAutomation()
        val snapshot = _uiState.value
        if (snapshot.inMenu) return
        // HAND_RESULTS only credits the round; the next hand waits for nextHand.
        if (snapshot.game.phase == GamePhase.HAND_RESULTS) {
            creditPointsForLocalRound()
            return
        }
        if (snapshot.game.phase == GamePhase.MATCH_RESULTS || snapshot.game.phase == GamePhase.PAUSED) return
        // Confirmation / rules interrupts halt automation until the interrupt is resolved.
        if (snapshot.game.phase == GamePhase.CONFIRM_PLAY || snapshot.game.phase == GamePhase.RULES_INTERRUPT) return
        if (snapshot.game.phase == GamePhase.TEAM_BID_ANNOUNCE) return
        // South's turn: start the turn timeout when the play clock is enabled;
        // otherwise clear the clock stamp.
        if (snapshot.game.phase == GamePhase.PLAYING && snapshot.game.turnSeat == Seat.SOUTH) {
            if (snapshot.playClockEnabled) {
                startLocalTurnTimeout()
            } else {
                _uiState.update { it.copy(turnTimeoutRemainingMs = 0L) }
            }
            return
        }
        // While a deal-animation hold is active (DEALING + awaitingDealAnimationHand == handNumber)
        // the loop stops; onDealSequenceFinished() clears the hold and calls syncAutomation() again.
        automationJob = viewModelScope.launch {
            // Each pass ends in updateGame, whose syncAutomation cancels this job and launches a
            // fresh one for the new phase, so each job normally advances one step before isActive
            // ends its loop.
            while (isActive) {
                val state = _uiState.value
                if (state.inMenu) return@launch
                val phase = state.game.phase
                if (phase == GamePhase.PAUSED ||
                    phase == GamePhase.MATCH_RESULTS ||
                    phase == GamePhase.HAND_RESULTS
                ) return@launch
                // Confirmation / rules interrupts wait on user action.
                if (phase == GamePhase.CONFIRM_PLAY || phase == GamePhase.RULES_INTERRUPT) return@launch
                // Team bid reveal is user-paced — no timed advance.
                if (phase == GamePhase.TEAM_BID_ANNOUNCE) return@launch
                // Deal-animation hold: don't begin bidding while the animation is still running.
                if (phase == GamePhase.DEALING &&
                    state.awaitingDealAnimationHand != null &&
                    state.awaitingDealAnimationHand == state.game.handNumber
                ) return@launch
                val updated = when (phase) {
                    // Reached only when no deal-animation hold is active for this hand, and moves
                    // to bidding without delay.
                    GamePhase.DEALING -> SpadesEngine.beginBidding(state.game)
                    GamePhase.BIDDING -> {
                        // South's bid comes from placeBid, so the loop stops on South's bidding
                        // turn.
                        if (state.game.turnSeat == Seat.SOUTH) return@launch
                        val bid = SpadesEngine.botBid(
                            state.game,
                            state.game.turnSeat,
                            state.botDifficulty,
                            state.partnerBotSettings
                        )
                        // The bot's bid depends on difficulty and, for the partner seat, the
                        // partner settings.
                        SpadesEngine.placeBid(state.game, state.game.turnSeat, bid)
                    }
                    GamePhase.BID_REVEAL -> {
                        // Fixed 700 ms beat on the revealed bids before the user-paced team
                        // announcement.
                        delay(700)
                        SpadesEngine.showTeamBidAnnouncement(state.game)
                    }
                    GamePhase.TURN_START -> {
                        delay(TURN_START_DELAY_MS)
                        SpadesEngine.beginTurn(state.game)
                    }
                    GamePhase.PLAYING -> {
                        if (state.game.turnSeat == Seat.SOUTH) return@launch
                        val actingSeat = state.game.turnSeat
                        delay(BOT_TIMEOUT_MS)
                        // Re-read the live state after the delay; the turn may have moved on.
                        val live = _uiState.value
                        if (live.inMenu || live.game.phase != GamePhase.PLAYING || live.game.turnSeat != actingSeat) return@launch
                        // A missing hand is treated as empty, and an empty hand leads to a rules
                        // interrupt instead of asking the bot to choose from nothing.
                        val hand = live.game.hands[actingSeat] ?: emptyList()
                        if (hand.isEmpty()) {
                            SpadesEngine.enterRulesInterrupt(
                                live.game,
                                "Bot could not play: empty hand."
                            )
                        } else {
                            val card = SpadesEngine.botPlayCard(live.game, hand, live.botDifficulty, live.partnerBotSettings)
                            // Commit the bot's card through the same reveal beat as the player's.
                            try {
                                commitCardWithReveal(live, actingSeat, card) { SpadesEngine.playCard(it, actingSeat, card) }
                            } catch (_: CancellationException) {
                                return@launch
                            }
                        }
                    }
                    // Brief beat so the expired clock is visible, then the engine auto-plays.
                    GamePhase.TURN_TIMEOUT -> {
                        // 200 ms, after which the engine chooses and plays the timed-out seat's
                        // card.
                        delay(200)
                        SpadesEngine.resolveTurnTimeout(state.game, state.botDifficulty, state.partnerBotSettings)
                    }
                    GamePhase.TRICK_RESOLVING -> {
                        // Hold the finished trick for the configured settle delay, then resolve it.
                        // The hold length comes from the player's trick-close speed setting.
                        delayRespectingMomentHold(state.trickCloseSpeed.settleDelayMs)
                        SpadesEngine.resolveTrick(state.game)
                    }
                    // HAND_SCORING and HAND_RESULTS are never advanced by this loop.
                    GamePhase.HAND_SCORING -> return@launch
                    GamePhase.HAND_RESULTS -> return@launch
                    GamePhase.ROUND_TRANSITION -> {
                        // The base hold before the next round can be extended by any pending
                        // moment hold.
                        delayRespectingMomentHold(TRICK_RESOLVE_BASE_HOLD_MS)
                        SpadesEngine.finishRoundTransition(state.game)
                    }
                    GamePhase.GAME_OVER -> {
                        // Settle points and the wager for the finished match, then hold
                        // briefly before showing the results.
                        creditPointsForLocalRound()
                        // The three settlement calls each deduplicate by id, so running this
                        // branch again does not credit or record twice.
                        creditPointsForLocalWin()
                        settleWagerOnLocalLoss()
                        delayRespectingMomentHold(KO_PRE_HOLD_MS)
                        // Match results are built from the GAME_OVER state read at the top of this
                        // pass.
                        SpadesEngine.showMatchResults(state.game)
                    }
                    GamePhase.MATCH_RESULTS -> return@launch
                    GamePhase.PAUSED -> return@launch
                    GamePhase.CONFIRM_PLAY -> return@launch
                    GamePhase.RULES_INTERRUPT -> return@launch
                    GamePhase.TEAM_BID_ANNOUNCE -> return@launch
                }
                // Surface trick wins and resolved timeouts as toasts.
                val trickResolved = phase == GamePhase.PLAYING &&
                    state.game.currentTrick.size == 3 &&
                    updated.phase == GamePhase.TRICK_RESOLVING
                // Any timeout outcome other than a rules interrupt gets the auto-play toast,
                // naming the seat whose turn it was before resolution.
                val timeoutResolved = phase == GamePhase.TURN_TIMEOUT &&
                    updated.phase != GamePhase.RULES_INTERRUPT
                val toastText = when {
                    trickResolved -> "${seatLabel(updated.turnSeat)} won trick"
                    timeoutResolved ->
                        "${seatLabel(state.game.turnSeat)} timed out \u2022 auto-played"
                    else -> null
                }
                // A null toast keeps the current message, because updateGame falls back to the
                // existing toastMessage.
                updateGame(updated, toastText)
            }
        }
    }

    private fun startLocalTurnTimeout() {
        // Counts down South's play clock once per second, then auto-plays when it runs out.
        localTimeoutJob = viewModelScope.launch {
            // Example: a 3000 ms duration shows 3000, 2000 and 1000, then leaves the loop after
            // three one-second waits; a 1500 ms duration shows 1500 and 500.
            var remainingMs = _uiState.value.playClockDuration.durationMs
            while (isActive && remainingMs > 0L) {
                val current = _uiState.value
                // Each tick checks that it is still South's PLAYING turn; if South played or the
                // game left play, the clock is cleared and the countdown ends.
                if (current.inMenu || current.game.phase != GamePhase.PLAYING || current.game.turnSeat != Seat.SOUTH) {
                    _uiState.update { it.copy(turnTimeoutRemainingMs = 0L) }
                    return@launch
                }
                _uiState.update { it.copy(turnTimeoutRemainingMs = remainingMs) }
                delay(1000L)
                remainingMs -= 1000L
            }
            // Checked again after the final wait, since South may have played during it.
            val snapshot = _uiState.value
            if (snapshot.inMenu || snapshot.game.phase != GamePhase.PLAYING || snapshot.game.turnSeat != Seat.SOUTH) {
                _uiState.update { it.copy(turnTimeoutRemainingMs = 0L) }
                return@launch
            }
            // If the engine refuses the timeout, the game moves to a rules interrupt and its
            // message becomes the toast.
            val timedOut = runCatching { SpadesEngine.enterTurnTimeout(snapshot.game) }.getOrElse { error ->
                val interrupted = SpadesEngine.enterRulesInterrupt(
                    snapshot.game,
                    error.message ?: "Timeout transition failed"
                )
                updateGame(interrupted, toastOverride = interrupted.interruptMessage)
                return@launch
            }
            // updateGame runs syncAutomation here, which for TURN_TIMEOUT starts the automation
            // loop that resolves the timeout after its own 200 ms beat.
            updateGame(timedOut, toastOverride = "You timed out \u2022 auto-playing")
            delay(200L)
            val resolved = SpadesEngine.resolveTurnTimeout(
                timedOut,
                snapshot.botDifficulty,
                snapshot.partnerBotSettings
            )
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
        // Example: a 900 ms minimum with a moment hold ending 2000 ms from now waits about 2000
        // ms; a hold already in the past changes nothing.
        val minimumDeadlineMs = System.currentTimeMillis() + minimumDelayMs
        while (true) {
            val now = System.currentTimeMillis()
            val momentDeadlineMs = _uiState.value.momentHoldUntilMs
            val targetDeadlineMs = maxOf(minimumDeadlineMs, momentDeadlineMs)
            val remainingMs = targetDeadlineMs - now
            if (remainingMs <= 0L) return
            // Sleeping at most 250 ms at a time lets a hold extended mid-wait through
            // holdForMoment push the deadline later.
            delay(remainingMs.coerceAtMost(250L))
        }
    }

    /**
     * wagerPlacementJob is not touched here, so a wager placement continues across automation
     * restarts.
     */
    private fun stopAutomation() {
        automationJob?.cancel()
        automationJob = null
        localTimeoutJob?.cancel()
        localTimeoutJob = null
    }

    /**
     * Single path for engine results: it folds the new GameState and derived UI fields into one
     * atomic update, then lets syncAutomation schedule the next step.
     */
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
            val nextAwaitingDealHand = when {
                shouldAnimateDeal -> next.handNumber
                // Any phase other than DEALING clears the hold.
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
                // A change of hand number clears the shown round reward so a new hand never shows
                // the previous round's points.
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
        // GOOD grades return null, so only GREAT, MISTAKE and BLUNDER plays produce a decision for
        // the UI.
        if (grade == MomentumEvaluator.PlayGrade.GOOD) return null
        val label = when (grade) {
            MomentumEvaluator.PlayGrade.GREAT -> "Great play!"
            MomentumEvaluator.PlayGrade.BLUNDER -> "Blunder"
            MomentumEvaluator.PlayGrade.MISTAKE -> "Mistake"
            MomentumEvaluator.PlayGrade.GOOD -> "Good"
        }
        // The id is taken from System.nanoTime() at grading time, giving each decision its own id.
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
        // Yields no entry for an ungraded or GOOD play, or when the engine gives no explanation.
        val grade = SpadesEngine.gradeSouthPlay(preCommitState, card) ?: return null
        if (grade == MomentumEvaluator.PlayGrade.GOOD) return null
        val explanation = SpadesEngine.explainSouthPlay(preCommitState, card) ?: return null
        // The reason is capitalised and ended with a period; when a better card exists, its rank
        // label and suit symbol follow, with its reason appended after " - " if present.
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
            headline = "${card.rank.label}${card.suit.symbol} - Hand ${preCommitState.handNumber}",
            explanation = details
        )
    }

    private fun gradeHistoryEntryForBid(
        preCommitState: GameState,
        bid: Int
    ): GradeHistoryEntry? {
        // Only a BOLD bid read gets a history entry, always graded GREAT; a CAUTIOUS read shows a
        // decision in placeBid but adds no history.
        val tier = SpadesEngine.gradeSouthBidRead(preCommitState, bid) ?: return null
        if (tier != MomentumEvaluator.BidReadTier.BOLD) return null
        // A missing South hand is explained as an empty list.
        val hand = preCommitState.hands[Seat.SOUTH].orEmpty()
        val details = MomentumEvaluator.explainBidRead(hand, bid, preCommitState.settings)
        return GradeHistoryEntry(
            id = System.nanoTime(),
            handNumber = preCommitState.handNumber,
            kind = GradedDecisionKind.BID,
            grade = MomentumEvaluator.PlayGrade.GREAT,
            headline = "Bid $bid - Hand ${preCommitState.handNumber}",
            explanation = details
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

    /**
     * Callers can fix the seed and record a stake; the defaults give a random, unwagered match
     * that does not show the rematch dialog.
     */
    internal fun startLocalMatch(
        settings: GameSettings,
        showRematchConfirm: Boolean = false,
        seed: Long = Random.nextLong(),
        activeWagerAmount: Int = 0
    ) {
        // Jobs stop before the new game is built so an old loop cannot write into it, and the
        // credit sets are cleared so the new match can be credited.
        stopAutomation()
        creditedLocalMatchIds.clear()
        creditedLocalRoundIds.clear()
        settledLossMatchIds.clear()
        val current = _uiState.value
        val next = SpadesEngine.startNewGame(settings, seed)
        // The whole state is replaced directly; menuScreen null leaves the menus, and per-match
        // fields, including the moment hold, are reset.
        _uiState.value = current.copy(
            game = next,
            menuScreen = null,
            expandedSuit = preferredExpandedSuit(next, Suit.SPADES),
            toastMessage = null,
            turnTimeoutRemainingMs = 0L,
            lastRoundPointsAwarded = null,
            lastPointsAwarded = null,
            activeWagerAmount = activeWagerAmount,
            lastWagerResult = null,
            showRematchConfirm = showRematchConfirm,
            awaitingDealAnimationHand = dealAnimationHandFor(next),
            gradeHistory = emptyList(),
            showMatchReview = false,
            momentHoldUntilMs = 0L
        )
        // Starts the first automation step; the deal hold set above makes it stop until the
        // animation finishes.
        syncAutomation()
    }

    private fun dealAnimationHandFor(game: GameState): Int? {
        return when (game.phase) {
            GamePhase.DEALING -> game.handNumber
            else -> null
        }
    }

    /**
     * Replaces any toast already showing.
     */
    private fun showMessage(message: String) {
        _uiState.update { it.copy(toastMessage = message) }
    }

    // A trick-closing play is shown first and committed after the reveal delay; a pause during
    // the delay keeps it, and the commit is cancelled if the game moved on in any other way.
    private suspend fun commitCardWithReveal(
        snapshot: GameUiState,
        seat: Seat,
        card: Card,
        commit: (GameState) -> GameState,
    ): GameState {
        // A confirmed pending play is previewed as if the game were PLAYING, so trick-closing
        // detection works for confirm mode too.
        val previewBase = if (snapshot.game.phase == GamePhase.CONFIRM_PLAY) {
            snapshot.game.copy(phase = GamePhase.PLAYING)
        } else {
            snapshot.game
        }
        // The guard is built from the pre-play state and decides later whether a non-closing
        // commit may still apply.
        val guard = PlayCommitGuard.from(snapshot.game, seat, card)
        // Three cards already in a PLAYING trick mean this card closes it.
        val isTrickClosingPlay = previewBase.phase == GamePhase.PLAYING && previewBase.currentTrick.size == 3
        val expectedPreview = if (isTrickClosingPlay) {
            previewTrickClosure(previewBase, seat, card)
        } else {
            null
        }

        if (isTrickClosingPlay) {
            // The card is down, so South's play clock stops and cannot auto-play onto the trick.
            localTimeoutJob?.cancel()
            // Written with a direct update rather than updateGame, so the preview does not trigger
            // syncAutomation during the reveal.
            _uiState.update { it.copy(game = expectedPreview ?: previewBase, toastMessage = null) }
            // Pausing cancels the automation job; the delay still ends, so the shown card commits.
            withContext(NonCancellable) { delay(snapshot.trickCloseSpeed.revealDelayMs) }
        }

        val latest = _uiState.value
        // Leaving to the menu during the reveal always drops the commit.
        if (latest.inMenu) throw CancellationException("Play changed before animation completed.")
        return if (expectedPreview != null) {
            // A pause of the preview commits the card and stays paused; any other state change
            // during the delay, not just a different play, cancels the commit.
            val paused = latest.game == SpadesEngine.enterPause(expectedPreview)
            if (latest.game != expectedPreview && !paused) throw CancellationException("Play changed before animation completed.")
            // The engine commit is applied to the pre-preview state so it sees the real play, and
            // the result is paused again when the preview had been paused.
            commit(snapshot.game).let { if (paused) SpadesEngine.enterPause(it) else it }
        } else {
            if (!guard.matches(latest.game)) throw CancellationException("Play changed before animation completed.")
            // A non-closing play is committed onto the latest state, once the guard accepts it.
            commit(latest.game)
        }
    }

    private fun previewTrickClosure(game: GameState, seat: Seat, card: Card): GameState {
        // Every card equal to the played one is removed from that seat's hand.
        val nextHand = (game.hands[seat] ?: emptyList()).filter { it != card }
        // The trick gains the card but stays unresolved, with turnSeat set to the seat that played
        // it and any pending play cleared.
        return game.copy(
            turnSeat = seat,
            hands = game.hands + (seat to nextHand),
            pendingCard = null,
            pendingSeat = null,
            currentTrick = game.currentTrick + PlayedCard(seat, card),
        )
    }

    private fun seatLabel(seat: Seat): String = when (seat) {
        Seat.NORTH -> "North"
        Seat.EAST -> "East"
        // South is shown as "You", so toasts read "You won trick" and "You timed out".
        Seat.SOUTH -> "You"
        Seat.WEST -> "West"
    }

    /**
     * Preference order: no suit for an empty hand; on South's PLAYING turn the led suit if South
     * holds it; then the current suit if still held; then the first held suit in suitDisplayOrder.
     */
    private fun preferredExpandedSuit(game: GameState, currentExpanded: Suit?): Suit? {
        val localHand = game.hands[Seat.SOUTH].orEmpty()
        if (localHand.isEmpty()) return null
        if (game.phase == GamePhase.PLAYING && game.turnSeat == Seat.SOUTH) {
            val leadSuit = game.currentTrick.firstOrNull()?.card?.suit
            if (leadSuit != null && localHand.any { it.suit == leadSuit }) return leadSuit
        }
        if (currentExpanded != null && localHand.any { it.suit == currentExpanded }) return currentExpanded
        return suitDisplayOrder.firstOrNull { suit -> localHand.any { it.suit == suit } }
    }
}
