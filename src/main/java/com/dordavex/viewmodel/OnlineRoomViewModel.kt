/*
 * Runs one online spades room for the UI. Creating or joining a room calls the repository, and
 * then observeLobby merges the room, players, public state and hand flows into InLobby snapshots
 * on _uiState. Each action needs activeRoomId and calls the repository in viewModelScope. Failures
 * go through showError. Start, next-hand, bid and play actions are gated by markPending and
 * released by clearPending in finally. When this client is the host, maybeDriveBotTurn schedules
 * bot bids and plays, computed by SpadesEngine from the public state and the bot's fetched hand.
 */
package com.dordavex.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dordavex.BuildConfig
import com.dordavex.engine.BotDifficulty
import com.dordavex.engine.Card
import com.dordavex.engine.GamePhase
import com.dordavex.engine.GameSettings
import com.dordavex.engine.GameState
import com.dordavex.engine.Seat
import com.dordavex.engine.SpadesEngine
import com.dordavex.online.FirebaseAuthRepository
import com.dordavex.online.OnlinePendingAction
import com.dordavex.online.OnlinePublicState
import com.dordavex.online.OnlineRoom
import com.dordavex.online.OnlineRoomRepository
import com.dordavex.online.OnlineRoomUiState
import com.dordavex.online.OnlineSeat
import com.dordavex.online.isBotUid
import com.dordavex.online.tableBags
import com.dordavex.online.tableBids
import com.dordavex.online.tableScores
import com.dordavex.online.tableTricksTaken
import com.dordavex.online.toOnlineActionMessage
import com.dordavex.online.toPlayedCard
import com.dordavex.online.toSeat
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The wait in milliseconds before a bot acts, after which maybeDriveBotTurn checks again that the
 * turn is unchanged.
 */
private const val BOT_ACTION_DELAY_MS = 1_200L

/**
 * The lobby-editable rules of a [GameSettings] as a map for the online room.
 */
internal fun GameSettings.toOnlineRules(): Map<String, Any?> = mapOf(
    "targetScore" to targetScore,
    "nilEnabled" to nilEnabled,
    "bagPenaltyEnabled" to bagPenaltyEnabled,
    "spadesCanLeadAnytime" to spadesCanLeadAnytime,
    "boardMinTeamBid" to boardMinTeamBid,
    "nilBonusMode" to nilBonusMode.name,
    "bostonBonusPoints" to bostonBonusPoints,
    "setStreakAutoLoseThreshold" to setStreakAutoLoseThreshold.name
)

/**
 * The default roomRepository is built with the same authRepository instance this class uses for
 * sign-in.
 */
class OnlineRoomViewModel(
    private val authRepository: FirebaseAuthRepository = FirebaseAuthRepository(),
    private val roomRepository: OnlineRoomRepository = OnlineRoomRepository(authRepository = authRepository)
) : ViewModel() {

    /**
     * Every room snapshot replaces this with a fresh InLobby whose pendingAction and actionError
     * are null, so a pending flag or error lasts only until the next snapshot arrives.
     */
    internal val _uiState = MutableStateFlow<OnlineRoomUiState>(OnlineRoomUiState.Idle)
    // A read-only view for the UI; all writes go through _uiState.
    val uiState: StateFlow<OnlineRoomUiState> = _uiState.asStateFlow()

    init {
        // In debug builds, a collector passes each uiState value to maybeDriveBotTurn; StateFlow
        // skips a value equal to the previous one.
        if (BuildConfig.DEBUG) {
            viewModelScope.launch {
                uiState.collect { state ->
                    maybeDriveBotTurn(state)
                }
            }
        }
    }

    fun createRoom(displayName: String, avatarId: String?, settings: GameSettings) {
        // Loading is set before the request, so a failure turns Loading into Error(message)
        // through showError, since the state is not InLobby.
        _uiState.value = OnlineRoomUiState.Loading
        viewModelScope.launch {
            try {
                // The repository returns the new room id, and observeLobby then signs in and
                // starts streaming that room.
                val roomId = roomRepository.createRoom(displayName, avatarId, settings.toOnlineRules())
                observeLobby(roomId)
            } catch (error: Throwable) {
                showError(error)
            }
        }
    }

    // Follows the same path as createRoom, but finds the room by invite code.
    fun joinRoom(inviteCode: String, displayName: String, avatarId: String?) {
        _uiState.value = OnlineRoomUiState.Loading
        viewModelScope.launch {
            try {
                val roomId = roomRepository.joinRoom(inviteCode, displayName, avatarId)
                observeLobby(roomId)
            } catch (error: Throwable) {
                showError(error)
            }
        }
    }

    // Does nothing without an active room, and has no pending gate, so each tap sends its own
    // request.
    fun chooseSeat(seat: OnlineSeat) {
        val roomId = activeRoomId ?: return
        viewModelScope.launch {
            try {
                roomRepository.chooseSeat(roomId, seat)
            } catch (error: Throwable) {
                showError(error)
            }
        }
    }

    fun fillEmptySeatsWithBots() {
        val roomId = activeRoomId ?: return
        viewModelScope.launch {
            try {
                roomRepository.fillEmptySeatsWithBots(roomId)
            } catch (error: Throwable) {
                showError(error)
            }
        }
    }

    fun setReady(ready: Boolean) {
        val roomId = activeRoomId ?: return
        viewModelScope.launch {
            try {
                roomRepository.setReady(roomId, ready)
            } catch (error: Throwable) {
                showError(error)
            }
        }
    }

    fun startOnlineGame() {
        val roomId = activeRoomId ?: return
        // Returns without a request when the state is not InLobby or another action is already
        // pending.
        if (!markPending(OnlinePendingAction.StartGame)) return
        viewModelScope.launch {
            try {
                roomRepository.startOnlineGame(roomId)
            } catch (error: Throwable) {
                showError(error)
            } finally {
                // Runs on success and on failure alike, so the gate is always released.
                clearPending()
            }
        }
    }

    fun startNextHand() {
        val roomId = activeRoomId ?: return
        if (!markPending(OnlinePendingAction.NextHand)) return
        viewModelScope.launch {
            try {
                roomRepository.startNextHand(roomId)
            } catch (error: Throwable) {
                showError(error)
            } finally {
                clearPending()
            }
        }
    }

    fun submitBid(bid: Int) {
        val roomId = activeRoomId ?: return
        // The pending action records the bid value, for example SubmitBid(3).
        if (!markPending(OnlinePendingAction.SubmitBid(bid))) return
        viewModelScope.launch {
            try {
                roomRepository.submitBid(roomId, bid)
            } catch (error: Throwable) {
                showError(error)
            } finally {
                clearPending()
            }
        }
    }

    // Has no pending gate, unlike bids and plays.
    fun finishOnlineDeal() {
        val roomId = activeRoomId ?: return
        viewModelScope.launch {
            try {
                roomRepository.finishOnlineDeal(roomId)
            } catch (error: Throwable) {
                showError(error)
            }
        }
    }

    fun playCard(card: Card) {
        val roomId = activeRoomId ?: return
        // Only one card play can be pending; a second tap before release is dropped.
        if (!markPending(OnlinePendingAction.PlayCard(card))) return
        viewModelScope.launch {
            try {
                roomRepository.playCard(roomId, card)
            } catch (error: Throwable) {
                showError(error)
            } finally {
                clearPending()
            }
        }
    }

    fun resolveOnlineTrick() {
        val roomId = activeRoomId ?: return
        viewModelScope.launch {
            try {
                roomRepository.resolveOnlineTrick(roomId)
            } catch (error: Throwable) {
                showError(error)
            }
        }
    }

    // The room id is captured before it is cleared so the server call still has it; local state
    // becomes Idle at once, before the server answers.
    fun leaveRoom() {
        val roomId = activeRoomId
        // Stops the snapshot collector, which would otherwise replace Idle with a new InLobby.
        observeJob?.cancel()
        observeJob = null
        activeRoomId = null
        _uiState.value = OnlineRoomUiState.Idle
        if (roomId == null) return
        viewModelScope.launch {
            try {
                // Failures are ignored because the UI has already left the room.
                roomRepository.leaveRoom(roomId)
            } catch (_: Throwable) {
            }
        }
    }

    // Does the same local reset as leaveRoom but sends nothing to the server.
    fun resetToIdle() {
        observeJob?.cancel()
        observeJob = null
        activeRoomId = null
        _uiState.value = OnlineRoomUiState.Idle
    }

    // InLobby keeps its screen and drops only actionError, Error becomes Idle, and Idle or Loading
    // stay as they are.
    fun clearError() {
        _uiState.update { state ->
            when (state) {
                is OnlineRoomUiState.InLobby -> state.copy(actionError = null)
                is OnlineRoomUiState.Error -> OnlineRoomUiState.Idle
                else -> state
            }
        }
    }

    private var activeRoomId: String? = null
    private var observeJob: Job? = null
    // The stateVersion and seat of the last bot turn scheduled, so each such pair is scheduled at
    // most once.
    private var lastBotActionKey: Pair<Int, OnlineSeat>? = null

    // Sign-in comes first because its uid becomes currentUid; if it throws, activeRoomId stays
    // unset and the caller's catch shows the error.
    private suspend fun observeLobby(roomId: String) {
        val uid = authRepository.signInAnonymouslyIfNeeded()
        activeRoomId = roomId
        // Cancels any earlier room observation so only one room feeds _uiState.
        observeJob?.cancel()
        observeJob = viewModelScope.launch {
            // combine emits nothing until the room, players, public state and hand flows have each
            // emitted once.
            combine(
                combine(
                    roomRepository.observeRoom(roomId),
                    roomRepository.observePlayers(roomId),
                    ::Pair
                ),
                roomRepository.observePublicState(roomId)
            ) { (room, players), publicState ->
                Triple(room, players, publicState)
            }.combine(roomRepository.observeMyHand(roomId)) { partial, hand ->
                val (room, players, publicState) = partial
                // A new snapshot is built with actionError and pendingAction null.
                OnlineRoomUiState.InLobby(
                    room = room,
                    players = players,
                    publicState = publicState,
                    myHand = hand,
                    currentUid = uid,
                    actionError = null,
                    pendingAction = null
                )
            }.collect { state ->
                _uiState.value = state
            }
        }
    }

    // Returns true only when the state was InLobby with no pending action; it then sets the action
    // and clears actionError. For example, with pending null a bid becomes SubmitBid(3) and
    // returns true, and a second tap sees it set and returns false.
    private fun markPending(action: OnlinePendingAction): Boolean {
        var accepted = false
        _uiState.update { state ->
            if (state !is OnlineRoomUiState.InLobby || state.pendingAction != null) {
                state
            } else {
                accepted = true
                state.copy(pendingAction = action, actionError = null)
            }
        }
        return accepted
    }

    // Only an InLobby state is changed; any other state is kept as it is.
    private fun clearPending() {
        _uiState.update { state ->
            (state as? OnlineRoomUiState.InLobby)?.copy(pendingAction = null) ?: state
        }
    }

    // Inside a lobby the error appears as actionError over the current table; from any other state
    // the screen becomes Error(message).
    private fun showError(error: Throwable) {
        val message = error.toOnlineActionMessage()
        _uiState.update { state ->
            when (state) {
                is OnlineRoomUiState.InLobby -> state.copy(actionError = message)
                else -> OnlineRoomUiState.Error(message)
            }
        }
    }

    // Acts only when this client is the room host, the phase is bidding or playing, a current seat
    // is set and isBotUid accepts that seat's uid.
    internal fun maybeDriveBotTurn(state: OnlineRoomUiState) {
        val lobby = state as? OnlineRoomUiState.InLobby ?: return
        if (lobby.room.hostUid != lobby.currentUid) return
        val publicState = lobby.publicState ?: return
        if (publicState.phase != "bidding" && publicState.phase != "playing") return
        val actingSeat = publicState.currentSeat ?: return
        if (!isBotUid(lobby.room.seats[actingSeat])) return

        // For example, stateVersion 7 with EAST acting gives (7, EAST); later emissions with the
        // same pair, such as a pendingAction change, return here.
        val actionKey = publicState.stateVersion to actingSeat
        if (lastBotActionKey == actionKey) return
        // Recorded before launching, so emissions during the delay do not schedule a second move.
        lastBotActionKey = actionKey

        val roomId = activeRoomId ?: return
        viewModelScope.launch {
            // After the wait, the move goes ahead only if the lobby still shows the same
            // stateVersion and acting seat; otherwise the turn has moved on.
            delay(BOT_ACTION_DELAY_MS)
            val latest = _uiState.value as? OnlineRoomUiState.InLobby ?: return@launch
            val latestPublic = latest.publicState ?: return@launch
            if (latestPublic.stateVersion != publicState.stateVersion || latestPublic.currentSeat != actingSeat) return@launch
            // Failures are swallowed, and the key stays recorded, so the same version and seat is
            // not tried again.
            try {
                driveBotTurn(roomId, latest.room, actingSeat, latestPublic)
            } catch (_: Throwable) {
            }
        }
    }

    private suspend fun driveBotTurn(
        roomId: String,
        room: OnlineRoom,
        actingSeat: OnlineSeat,
        publicState: OnlinePublicState
    ) {
        // Builds an engine state from the public table and the bot's own hand; it holds only that
        // one hand, and the dealer falls back to NORTH when none is set.
        val seat = actingSeat.toSeat()
        // The bot's cards come from the repository because myHand holds only this player's cards.
        val hand = roomRepository.getBotHand(roomId, actingSeat)
        val engineState = GameState(
            settings = room.rules,
            dealerSeat = publicState.dealerSeat?.toSeat() ?: Seat.NORTH,
            turnSeat = seat,
            phase = if (publicState.phase == "bidding") GamePhase.BIDDING else GamePhase.PLAYING,
            hands = mapOf(seat to hand),
            bids = publicState.tableBids(),
            tricksTaken = publicState.tableTricksTaken(),
            completedTricks = publicState.completedTricks.map { trick -> trick.map { it.toPlayedCard() } },
            currentTrick = publicState.currentTrick.map { it.toPlayedCard() },
            teamScores = publicState.tableScores(),
            teamBags = publicState.tableBags()
        )

        // Anything other than bidding here is playing, as maybeDriveBotTurn lets no other phase
        // through.
        if (publicState.phase == "bidding") {
            val bid = SpadesEngine.botBid(engineState, seat, BotDifficulty.MEDIUM)
            // Passing actingSeat makes the repository record the bid for the bot's seat, not this
            // user's.
            roomRepository.submitBid(roomId, bid, actingSeat)
        } else {
            // The engine picks a card from the fetched hand at MEDIUM difficulty, and it is played
            // for the bot's seat.
            val card = SpadesEngine.botPlayCard(engineState, hand, BotDifficulty.MEDIUM)
            roomRepository.playCard(roomId, card, actingSeat)
        }
    }
}
