/*
 * Renders an online card-game room from one lobby snapshot. The main composable derives the seat,
 * phase, play permission, visible hand and legal cards from the published public state. It then
 * lays out a header, the table and the hand controls, either side by side or stacked, and layers
 * the bidding modal, round summary and error dialog on top. LaunchedEffect blocks compare the
 * public state with remembered previous phase, turn seat and trick size, then append effect events
 * to a state list that GameEffectsHost consumes and removes by id. Player actions leave only
 * through the callbacks, and the private helpers turn seats, bids and phase strings into display
 * values.
 */
package com.dordavex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import com.dordavex.engine.Card
import com.dordavex.engine.GamePhase
import com.dordavex.engine.GameSettings
import com.dordavex.engine.Seat
import com.dordavex.engine.Suit
import com.dordavex.online.isBotUid
import com.dordavex.online.toGamePhase
import com.dordavex.online.toSeat
import com.dordavex.online.toPlayedCard
import com.dordavex.online.partnerSeatFor
import com.dordavex.online.resolveMySeat
import com.dordavex.online.shouldShowBiddingModal
import com.dordavex.online.isOnlinePlayActionEnabled
import com.dordavex.online.likelyLegalOnlineCards
import com.dordavex.online.groupedOnlineHand
import com.dordavex.online.tableBids
import com.dordavex.online.tableTricksTaken
import com.dordavex.online.tableScores
import com.dordavex.online.tableContracts
import com.dordavex.online.tableBags
import com.dordavex.online.tableCardsRemaining
import com.dordavex.online.OnlinePendingAction
import com.dordavex.online.OnlinePlayer
import com.dordavex.online.OnlinePublicState
import com.dordavex.online.OnlineRoom
import com.dordavex.online.OnlineRoomUiState
import com.dordavex.online.OnlineSeat
import com.dordavex.ui.components.BiddingModal
import com.dordavex.ui.components.GameTable
import com.dordavex.ui.components.SuitAccordionHand
import com.dordavex.ui.components.TableFeltBackground
import com.dordavex.ui.effects.GameEffectConfig
import com.dordavex.ui.effects.deriveScoreEffects
import com.dordavex.ui.effects.deriveLeadSuitEvent
import com.dordavex.ui.effects.deriveSloughEvent
import com.dordavex.ui.effects.isOvercutPlay
import com.dordavex.ui.effects.isCutPlay
import com.dordavex.ui.effects.GameEffectEvent
import com.dordavex.ui.effects.GameEffectsHost
import com.dordavex.ui.gamekit.GameButton
import com.dordavex.ui.gamekit.GameButtonVariant
import com.dordavex.ui.gamekit.GameDialog
import com.dordavex.ui.gamekit.GameDialogVariant
import com.dordavex.ui.gamekit.OnlineRoundSummaryDialog
import com.dordavex.ui.gamekit.GamePanel
import com.dordavex.ui.gamekit.GamePanelVariant
import com.dordavex.ui.gamekit.biddingBannerLabel
import com.dordavex.ui.gamekit.activeTurnBannerLabel
import com.dordavex.ui.gamekit.PhaseBanner
import com.dordavex.ui.gamekit.PhaseBannerTone
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType
import com.dordavex.viewmodel.SuitGroupUi
import com.dordavex.viewmodel.TrickCloseSpeed
import com.dordavex.wallet.RoundPointsFormula
import kotlinx.coroutines.delay

/**
 * Floor for the top inset. topInset takes the largest of the status-bar, safe-drawing and
 * system-bar tops and this value, so content never starts less than 32.dp from the top, even when
 * every reported inset is zero.
 */
private val OnlineGameplayMinimumTopInset = 32.dp

/**
 * Margin added on each side on top of the window insets. The main column and the effects overlay
 * both use it, so overlay events line up with the content underneath.
 */
private val OnlineGameplayOuterPadding = 10.dp

/**
 * Screen entry point. It forwards bids, card plays, deal completion, trick resolution, next hand,
 * leave and error clearing through the callbacks and keeps no game state of its own. The only
 * local state is the expanded suit and the bookkeeping for effect events. Deal completion and
 * trick resolution are sent only when the current user holds a seat.
 */
@Composable
fun OnlineGameScreen(
    lobby: OnlineRoomUiState.InLobby,
    onSubmitBid: (Int) -> Unit,
    onPlayCard: (Card) -> Unit,
    onFinishDeal: () -> Unit,
    onResolveTrick: () -> Unit,
    onStartNextHand: () -> Unit,
    onLeaveRoom: () -> Unit,
    onClearError: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Without a public state the function returns before composing anything, so not even the
    // header or its Leave button appears.
    val publicState = lobby.publicState ?: return
    val haptics = LocalHapticFeedback.current
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    // A screen counts as landscape only when its configured width in dp is strictly greater than
    // its height, so a square screen is treated as portrait.
    val isLandscape = LocalConfiguration.current.let { it.screenWidthDp > it.screenHeightDp }
    // The nested max calls keep the largest value. For example, if all three insets are 24.dp, the
    // result is the 32.dp floor; a 48.dp cutout in safeDrawing gives 48.dp.
    val topInset =
        max(
            with(density) { WindowInsets.statusBars.getTop(this).toDp() },
            max(
                with(density) { WindowInsets.safeDrawing.getTop(this).toDp() },
                max(
                    with(density) { WindowInsets.systemBars.getTop(this).toDp() },
                    OnlineGameplayMinimumTopInset,
                ),
            ),
        )
    // The side and bottom insets come only from safeDrawing and are converted from pixels to dp
    // with the current density. Unlike the top, they have no floor and can be zero.
    val startInset = with(density) {
        WindowInsets.safeDrawing.getLeft(this, layoutDirection).toDp()
    }
    val endInset = with(density) {
        WindowInsets.safeDrawing.getRight(this, layoutDirection).toDp()
    }
    val bottomInset = with(density) {
        WindowInsets.safeDrawing.getBottom(this).toDp()
    }
    // A null seat is treated as spectating. The header shows "Spectating", the hand panel is
    // hidden, no bid or play is enabled, and the deal and trick callbacks are not sent.
    val mySeat = resolveMySeat(lobby.players, lobby.currentUid)
    val isHost = lobby.room.hostUid == lobby.currentUid
    // Passed to the round summary as its pending flag while a next-hand request is outstanding.
    val nextHandPending = lobby.pendingAction is OnlinePendingAction.NextHand
    val gamePhase = publicState.toGamePhase()
    val canBid = shouldShowBiddingModal(publicState, mySeat)
    val hasPendingAction = lobby.pendingAction != null
    // Any outstanding action blocks play, not only a card play. A card tap therefore cannot go out
    // while a bid or next-hand request is still pending.
    val canPlay = isOnlinePlayActionEnabled(publicState, mySeat) && !hasPendingAction
    val settings = lobby.room.rules
    // During DEALING the hand is replaced by an empty list even if lobby.myHand already holds
    // cards. The accordion, the legal cards and the default suit all work on nothing until the
    // phase moves on.
    val visibleHand = if (gamePhase == GamePhase.DEALING) emptyList() else lobby.myHand
    // Legal cards are computed only when the player may act. Otherwise the empty list means
    // groupedOnlineHand and the accordion receive no playable cards.
    val legalCards =
        if (canPlay) {
            likelyLegalOnlineCards(publicState, visibleHand, settings)
        } else {
            emptyList()
        }
    val handGroups = groupedOnlineHand(visibleHand, legalCards)
    // The saved choice is keyed on the card ids joined with "|". Any change to the hand, such as a
    // played card or a new deal, makes a new key and resets the choice to the default suit for
    // that hand. The suit is stored by name.
    var expandedSuitName by
        rememberSaveable(visibleHand.joinToString("|") { it.id }) {
            mutableStateOf(defaultExpandedSuit(visibleHand).name)
        }
    // Maps the saved name back to a Suit. A name that matches no entry falls back to the default
    // suit for the current hand.
    val expandedSuit = Suit.entries.firstOrNull { it.name == expandedSuitName } ?: defaultExpandedSuit(visibleHand)

    // Remembered against room, players and uid, so the name map is rebuilt only when those inputs
    // change, not on every state version.
    val names = remember(lobby.room, lobby.players, lobby.currentUid) {
        namesBySeat(lobby.room, lobby.players, lobby.currentUid)
    }
    // Keyed on room and players only, because avatar ids do not depend on who is viewing.
    val avatarIds = remember(lobby.room, lobby.players) {
        avatarIdsBySeat(lobby.room, lobby.players)
    }
    val waitingCue = waitingCue(publicState, mySeat)
    // Spectators view the table from SOUTH, and SOUTH's team is used as the viewer's team for
    // score effects, game-over and the round summary.
    val humanSeat = mySeat?.toSeat() ?: Seat.SOUTH

    // ── Effect derivation from public state transitions ─────────────────
    val effects = remember { mutableStateListOf<GameEffectEvent>() }
    // Source of effect ids. Each event takes a freshly incremented value, and onEventConsumed
    // removes events by id, so ids must not repeat while events are still in the list.
    var effectIdCounter by remember { mutableLongStateOf(0L) }
    // The previous-state values start from the state at first composition. Opening the screen
    // mid-deal or mid-turn therefore emits no HandStarted or turn event for a transition that
    // happened earlier.
    var previousEffectPhase by remember { mutableStateOf(gamePhase) }
    var previousEffectTurn by remember { mutableStateOf(publicState.currentSeat) }
    // Baseline for detecting plays. It follows the trick size down when a trick is cleared, so the
    // next lead registers as growth again.
    var previousEffectTrickSize by remember { mutableIntStateOf(publicState.currentTrick.size) }

    // Seated players resolve the finished trick after a short pause
    LaunchedEffect(publicState.phase, publicState.stateVersion, mySeat) {
        if (publicState.phase == "trick_resolving" && mySeat != null) {
            delay(900)
            onResolveTrick()
        }
    }

    // Hand started: detect transition into DEALING
    LaunchedEffect(gamePhase, publicState.stateVersion) {
        if (gamePhase == GamePhase.DEALING && previousEffectPhase != GamePhase.DEALING) {
            effectIdCounter += 1
            effects.add(
                GameEffectEvent.HandStarted(
                    id = effectIdCounter,
                    dealerSeat = publicState.dealerSeat?.toSeat() ?: Seat.NORTH,
                    handNumber = publicState.handNumber,
                ),
            )
        }
        // Score effects: detect transition into HAND_RESULTS or GAME_OVER
        if ((gamePhase == GamePhase.HAND_RESULTS || gamePhase == GamePhase.GAME_OVER) &&
            previousEffectPhase != GamePhase.HAND_RESULTS &&
            previousEffectPhase != GamePhase.GAME_OVER
        ) {
            // With no last hand score, no score events are added. GameOver can still fire below.
            val hs = publicState.lastHandScore
            if (hs != null) {
                // deriveScoreEffects receives the next unused id. Its returned id becomes the
                // counter value, so later events continue from there.
                val (scoreEvents, nextId) = deriveScoreEffects(hs, humanSeat.team(), effectIdCounter + 1)
                effects.addAll(scoreEvents)
                effectIdCounter = nextId
            }
        }
        // Game over
        if (gamePhase == GamePhase.GAME_OVER && previousEffectPhase != GamePhase.GAME_OVER) {
            effectIdCounter += 1
            effects.add(
                GameEffectEvent.GameOver(
                    id = effectIdCounter,
                    playerWon = publicState.winnerTeam == humanSeat.team(),
                ),
            )
        }
        // The baseline is updated after all checks, so each phase transition is acted on once.
        previousEffectPhase = gamePhase
    }

    // Card played / trick events: diff published trick state to infer plays.
    LaunchedEffect(publicState.currentTrick.size, publicState.stateVersion) {
        val trickSize = publicState.currentTrick.size
        if (trickSize > previousEffectTrickSize && trickSize > 0) {
            // The last published entry is taken as the new play, and everything before it is the
            // context used to classify that play.
            val trick = publicState.currentTrick.map { it.toPlayedCard() }
            val newPlay = trick.lastOrNull()
            if (newPlay != null) {
                val priorPlays = trick.dropLast(1)
                val event =
                    when {
                        priorPlays.isEmpty() -> {
                            effectIdCounter += 1
                            deriveLeadSuitEvent(newPlay, priorPlays, effectIdCounter) ?: run {
                                effectIdCounter += 1
                                GameEffectEvent.CardPlayed(effectIdCounter, newPlay.seat, newPlay.card, newPlay.seat == humanSeat)
                            }
                        }
                        isOvercutPlay(newPlay, priorPlays) -> {
                            effectIdCounter += 1
                            GameEffectEvent.OvercutPlayed(
                                id = effectIdCounter,
                                seat = newPlay.seat,
                                card = newPlay.card,
                                beatenSeat = priorPlays.filter { it.card.suit == Suit.SPADES }.maxByOrNull { it.card.rank.pip }?.seat,
                            )
                        }
                        isCutPlay(newPlay, priorPlays) -> {
                            effectIdCounter += 1
                            // A cut is reported without a beaten seat.
                            GameEffectEvent.CutPlayed(effectIdCounter, newPlay.seat, newPlay.card, null)
                        }
                        else -> {
                            effectIdCounter += 1
                            deriveSloughEvent(newPlay, priorPlays, effectIdCounter) ?: run {
                                effectIdCounter += 1
                                GameEffectEvent.CardPlayed(effectIdCounter, newPlay.seat, newPlay.card, newPlay.seat == humanSeat)
                            }
                        }
                    }
                // The event stays in the list until the host reports it consumed.
                effects.add(event)
            }
        }
        // Updated on every run, including shrinks, so the next comparison starts from the current
        // size.
        previousEffectTrickSize = trickSize
    }

    // Human turn started
    LaunchedEffect(publicState.currentSeat, gamePhase) {
        val currentSeat = publicState.currentSeat
        val becameMyTurn = gamePhase == GamePhase.PLAYING &&
            currentSeat == mySeat &&
            (previousEffectTurn != currentSeat || previousEffectPhase != GamePhase.PLAYING)
        if (becameMyTurn) {
            effectIdCounter += 1
            effects.add(
                GameEffectEvent.HumanTurnStarted(
                    id = effectIdCounter,
                    ledSuit = publicState.currentTrick.firstOrNull()?.card?.suit,
                    isLeading = publicState.currentTrick.isEmpty(),
                ),
            )
        }
        // Recorded on every run so the next seat change is compared against this one.
        previousEffectTurn = currentSeat
    }

    // ── Background with effects overlay ─────────────────────────────────
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The hand number is passed as the felt's seed, so the value stays the same for a whole
        // hand and changes when the next hand starts.
        TableFeltBackground(
            tableSeed = publicState.handNumber.toLong(),
            modifier = Modifier.fillMaxSize(),
        )

        // Status bar scrim
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .height(topInset)
                .background(Color(0xCC061226)),
        )

        // Main content
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = OnlineGameplayOuterPadding + startInset,
                    top = OnlineGameplayOuterPadding + topInset,
                    end = OnlineGameplayOuterPadding + endInset,
                    bottom = OnlineGameplayOuterPadding + bottomInset,
                ),
            verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
        ) {
            // The header sits above the table area and keeps its natural height. The
            // BoxWithConstraints below takes all the remaining height.
            OnlineHeader(
                roomCode = lobby.room.inviteCode,
                publicState = publicState,
                mySeat = mySeat,
                onLeaveRoom = onLeaveRoom,
            )

            // The weight gives this box the column's leftover height, and its constraints decide
            // between the wide and narrow layouts.
            BoxWithConstraints(modifier = Modifier.fillMaxWidth().weight(1f)) {
                // The wide layout is used in landscape or when the available width exceeds 760.dp.
                // For example, an 800.dp-wide portrait tablet still gets the side-by-side row.
                val wide = isLandscape || maxWidth > 760.dp
                if (wide) {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // In the row the table gets weight 1.45 against 1 for the controls, about
                        // 59% and 41% of the width left after spacing. Deal completion is reported
                        // only by seated players.
                        OnlineTable(
                            publicState = publicState,
                            phase = gamePhase,
                            settings = settings,
                            names = names,
                            avatarIds = avatarIds,
                            viewerSeat = humanSeat,
                            modifier = Modifier.weight(1.45f).fillMaxSize(),
                            onDealSequenceFinished = {
                                if (mySeat != null) onFinishDeal()
                            },
                        )
                        // Valid taps trigger a light haptic and then the play callback. Invalid
                        // taps trigger only a long-press haptic, and the reason string is ignored.
                        OnlineControls(
                            publicState = publicState,
                            mySeat = mySeat,
                            myHand = visibleHand,
                            handGroups = handGroups,
                            expandedSuit = expandedSuit,
                            legalCards = legalCards,
                            canPlay = canPlay,
                            waitingCue = waitingCue,
                            onSuitTapped = { expandedSuitName = it.name },
                            onCardTapped = { card ->
                                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                onPlayCard(card)
                            },
                            onInvalidTap = { _ ->
                                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                            },
                            modifier = Modifier.weight(1f).fillMaxSize(),
                        )
                    }
                } else {
                    // In the stacked layout the table fills the remaining height, and the controls
                    // below keep their natural height.
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
                    ) {
                        OnlineTable(
                            publicState = publicState,
                            phase = gamePhase,
                            settings = settings,
                            names = names,
                            avatarIds = avatarIds,
                            viewerSeat = humanSeat,
                            modifier = Modifier.fillMaxWidth().weight(1f),
                            onDealSequenceFinished = {
                                if (mySeat != null) onFinishDeal()
                            },
                        )
                        OnlineControls(
                            publicState = publicState,
                            mySeat = mySeat,
                            myHand = visibleHand,
                            handGroups = handGroups,
                            expandedSuit = expandedSuit,
                            legalCards = legalCards,
                            canPlay = canPlay,
                            waitingCue = waitingCue,
                            onSuitTapped = { expandedSuitName = it.name },
                            onCardTapped = { card ->
                                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                                onPlayCard(card)
                            },
                            onInvalidTap = { _ ->
                                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                            },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
        }

        // ── Game-feel effect overlay ────────────────────────────────────
        GameEffectsHost(
            events = effects,
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = OnlineGameplayOuterPadding + startInset,
                    top = OnlineGameplayOuterPadding + topInset,
                    end = OnlineGameplayOuterPadding + endInset,
                    bottom = OnlineGameplayOuterPadding + bottomInset,
                ),
            config = GameEffectConfig(
                visualEffectsEnabled = true,
                reducedMotion = true,
            ),
            onEventConsumed = { finishedId ->
                effects.removeAll { it.id == finishedId }
            },
        )

        // The modal's visibility follows canBid. Spectators get SOUTH as their seat and no
        // partner. Its pending state reacts only to a pending bid, not to other pending actions.
        // Nil (0) is offered only when the room rules enable it.
        BiddingModal(
            visible = canBid,
            hand = visibleHand,
            bids = publicState.tableBids(),
            seatsInBidOrder = publicState.bidOrder.map { it.toSeat() },
            currentSeat = publicState.currentSeat?.toSeat(),
            humanSeat = mySeat?.toSeat() ?: Seat.SOUTH,
            partnerSeat = mySeat?.let { partnerSeatFor(it).toSeat() },
            dealerSeat = publicState.dealerSeat?.toSeat(),
            allowedBids = allowedOnlineBids(nilEnabled = settings.nilEnabled),
            settings = settings,
            teamScores = publicState.tableScores(),
            teamBags = publicState.tableBags(),
            contextLine = "Your bid for ${mySeat?.displayName ?: "your seat"}",
            contextSubLine = bidContext(publicState),
            onBid = { bid ->
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                onSubmitBid(bid)
            },
            actionPending = lobby.pendingAction is OnlinePendingAction.SubmitBid,
        )
        // Shown while the raw phase is "hand_results". Points are shown only to a seated viewer
        // whose team is the winning team by net hand points, and the value is null otherwise.
        OnlineRoundSummaryDialog(
            visible = publicState.phase == "hand_results",
            summary = publicState.lastHandScore,
            handNumber = publicState.handNumber,
            viewerTeam = humanSeat.team(),
            isHost = isHost,
            actionPending = nextHandPending,
            pointsAwarded = if (mySeat != null && publicState.lastHandScore?.let { RoundPointsFormula.winningTeam(it.netHandPoints) } == humanSeat.team()) RoundPointsFormula.OnlinePoints else null,
            onNextHand = onStartNextHand,
        )
        // Shown whenever an action error is present. Both OK and dismissing the dialog clear the
        // error through the same callback.
        GameDialog(
            visible = lobby.actionError != null,
            title = "Action rejected",
            message = lobby.actionError.orEmpty(),
            variant = GameDialogVariant.Failure,
            primaryActionLabel = "OK",
            onPrimaryAction = onClearError,
            onDismissRequest = onClearError,
        )
    }
}

/**
 * Top bar with the title, the room code, the viewer's seat name or "Spectating", and the public
 * state version, plus a Leave button that calls onLeaveRoom directly.
 */
@Composable
private fun OnlineHeader(
    roomCode: String,
    publicState: OnlinePublicState,
    mySeat: OnlineSeat?,
    onLeaveRoom: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
        verticalAlignment = Alignment.Top,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Online table",
                color = DordaVexColors.fg1,
                style = DordaVexType.titleLarge,
                fontWeight = FontWeight.Black,
            )
            Text(
                text = "Room $roomCode • ${mySeat?.displayName ?: "Spectating"} • v${publicState.stateVersion}",
                color = DordaVexColors.fg2,
                style = DordaVexType.bodySmall,
            )
        }
        GameButton(
            label = "Leave",
            onClick = onLeaveRoom,
            variant = GameButtonVariant.Danger,
            compact = true,
        )
    }
}

/**
 * Converts online seats and state into the engine-seat parameters of GameTable. names.getValue
 * needs all four seats, and namesBySeat supplies them by building its map over every OnlineSeat
 * entry. The turn marker shows SOUTH when no seat is current, and the bag counters and target
 * score come from the room rules.
 */
@Composable
private fun OnlineTable(
    publicState: OnlinePublicState,
    phase: GamePhase,
    settings: GameSettings,
    names: Map<OnlineSeat, String>,
    avatarIds: Map<OnlineSeat, String?>,
    viewerSeat: Seat,
    onDealSequenceFinished: () -> Unit,
    modifier: Modifier = Modifier,
) {
    GameTable(
        northName = names.getValue(OnlineSeat.North),
        eastName = names.getValue(OnlineSeat.East),
        southName = names.getValue(OnlineSeat.South),
        westName = names.getValue(OnlineSeat.West),
        localSeat = viewerSeat,
        turnSeat = publicState.currentSeat?.toSeat() ?: Seat.SOUTH,
        currentTrick = publicState.currentTrick.map { it.toPlayedCard() },
        bids = publicState.tableBids(),
        tricksTaken = publicState.tableTricksTaken(),
        teamScores = publicState.tableScores(),
        contracts = publicState.tableContracts(),
        tricksPlayed = publicState.completedTricks.size,
        gamePhase = phase,
        handNumber = publicState.handNumber,
        closeSpeed = TrickCloseSpeed.NORMAL,
        modifier = modifier,
        teamBags = publicState.tableBags(),
        dealerSeat = publicState.dealerSeat?.toSeat(),
        targetScore = settings.targetScore,
        showBagCounters = settings.bagPenaltyEnabled,
        setThreat = settings.setStreakAutoLoseThreshold.consecutiveSets,
        onDealSequenceFinished = { onDealSequenceFinished() },
        seatPlayerIds =
            mapOf(
                Seat.NORTH to avatarIds[OnlineSeat.North],
                Seat.EAST to avatarIds[OnlineSeat.East],
                Seat.SOUTH to avatarIds[OnlineSeat.South],
                Seat.WEST to avatarIds[OnlineSeat.West],
            ),
    )
}

/**
 * The banner text is chosen by a fixed order: spectators see the plain phase label, bidding uses
 * the bidding banner, and every other phase uses the turn banner. The hand panel and the game-over
 * panel are each shown only under their own conditions.
 */
@Composable
private fun OnlineControls(
    publicState: OnlinePublicState,
    mySeat: OnlineSeat?,
    myHand: List<Card>,
    handGroups: List<SuitGroupUi>,
    expandedSuit: Suit,
    legalCards: List<Card>,
    canPlay: Boolean,
    waitingCue: String,
    onSuitTapped: (Suit) -> Unit,
    onCardTapped: (Card) -> Unit,
    onInvalidTap: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val gamePhase = publicState.toGamePhase()
    val humanSeat = mySeat?.toSeat() ?: Seat.SOUTH
    // NORTH is used as the partner when the viewer has no seat, to match SOUTH as the default
    // viewer seat.
    val partnerSeat = mySeat?.let { partnerSeatFor(it) }?.toSeat() ?: Seat.NORTH
    // With no current seat, the banner helpers are told it is the viewer's turn seat.
    val currentSeatEngine = publicState.currentSeat?.toSeat() ?: humanSeat
    val bannerLabel = when {
        mySeat == null -> phaseLabel(publicState.phase)
        gamePhase == GamePhase.BIDDING ->
            biddingBannerLabel(
                currentSeat = currentSeatEngine,
                humanSeat = humanSeat,
                partnerSeat = partnerSeat,
                seatsInBidOrder = publicState.bidOrder.map { it.toSeat() },
                bids = publicState.tableBids(),
            )
        else ->
            activeTurnBannerLabel(
                phase = gamePhase,
                currentSeat = currentSeatEngine,
                humanSeat = humanSeat,
                partnerSeat = partnerSeat,
                currentTrick = publicState.currentTrick.map { it.toPlayedCard() },
                legalCards = legalCards,
                timeoutSeconds = null,
            )
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
    ) {
        // The banner is drawn in the active tone only when the viewer can play now. Otherwise it
        // uses the info tone.
        PhaseBanner(
            label = bannerLabel,
            tone = if (canPlay) PhaseBannerTone.Active else PhaseBannerTone.Info,
            modifier = Modifier.fillMaxWidth(),
        )

        // The hand is hidden from spectators and during the deal, matching the empty visible hand
        // passed in for DEALING.
        if (mySeat != null && gamePhase != GamePhase.DEALING) {
            GamePanel(
                variant = if (canPlay) GamePanelVariant.Selected else GamePanelVariant.Default,
            ) {
                SuitAccordionHand(
                    groups = handGroups,
                    expandedSuit = expandedSuit,
                    legalCards = legalCards,
                    canPlay = canPlay,
                    onSuitTapped = onSuitTapped,
                    onCardTapped = onCardTapped,
                    onInvalidTap = onInvalidTap,
                )
            }
        }

        // Checks the raw phase string, not the derived GamePhase.
        if (publicState.phase == "game_over") {
            GamePanel(variant = GamePanelVariant.Success) {
                Text(
                    text = "Game over",
                    color = DordaVexColors.fg1,
                    style = DordaVexType.titleMedium,
                    fontWeight = FontWeight.Black,
                )
            }
        }
    }
}

/**
 * Builds a name for each seat in order of priority: the current user is "You", any other seated
 * player shows their display name, a bot seat shows "Bot (<seat>)", and an empty seat falls back
 * to the seat's display name.
 */
private fun namesBySeat(
    room: OnlineRoom,
    players: List<OnlinePlayer>,
    currentUid: String,
): Map<OnlineSeat, String> {
    return OnlineSeat.entries.associateWith { seat ->
        val player = players.firstOrNull { it.seat == seat }
        when {
            player?.uid == currentUid -> "You"
            player != null -> player.displayName
            isBotUid(room.seats[seat]) -> "Bot (${seat.displayName})"
            else -> seat.displayName
        }
    }
}

/**
 * Uses the seated player's avatar id when present. Otherwise a bot seat gets "bot_" followed by
 * the seat's firestoreId, and other seats get null.
 */
private fun avatarIdsBySeat(
    room: OnlineRoom,
    players: List<OnlinePlayer>,
): Map<OnlineSeat, String?> {
    return OnlineSeat.entries.associateWith { seat ->
        val player = players.firstOrNull { it.seat == seat }
        player?.avatarId
            ?: if (isBotUid(room.seats[seat])) "bot_${seat.firestoreId}" else null
    }
}

/**
 * Returns "Waiting" when no seat is current, "Your turn" for the viewer, and "Partner" for the
 * viewer's partner. Any other seat, including every seat for spectators, shows its display name.
 */
private fun waitingCue(
    publicState: OnlinePublicState,
    mySeat: OnlineSeat?,
): String {
    val currentSeat = publicState.currentSeat ?: return "Waiting"
    return when {
        currentSeat == mySeat -> "Your turn"
        mySeat != null && partnerSeatFor(mySeat) == currentSeat -> "Partner"
        else -> currentSeat.displayName
    }
}

/**
 * Picks the suit with the most cards. maxByOrNull keeps the first maximum, and groupBy keeps the
 * order of first appearance, so with four hearts and four spades, where a heart comes first,
 * hearts wins. An empty hand gives SPADES.
 */
private fun defaultExpandedSuit(hand: List<Card>): Suit {
    return hand.groupBy { it.suit }
        .maxByOrNull { it.value.size }
        ?.key
        ?: Suit.SPADES
}

/**
 * Counts the bids placed and sums their values, so a nil counts as zero. For example, bids of 3
 * and 4 give "2 of 4 bids in • table total 7".
 */
private fun bidContext(publicState: OnlinePublicState): String {
    val total = publicState.bids.values.sum()
    return "${publicState.bids.size} of 4 bids in • table total $total"
}

/**
 * Bids 1 through 13 are always allowed, and 0 is added only when nil is enabled, giving 14 or 13
 * options.
 */
private fun allowedOnlineBids(nilEnabled: Boolean): Set<Int> =
    buildSet {
        if (nilEnabled) {
            add(0)
        }
        addAll(1..13)
    }

/**
 * Known phase strings get fixed labels. Any other string is shown with its first character
 * uppercased, so "waiting" becomes "Waiting".
 */
private fun phaseLabel(phase: String): String =
    when (phase) {
        "bidding" -> "Bidding"
        "playing" -> "Playing"
        "trick_resolving" -> "Resolving Trick"
        "hand_results" -> "Hand Results"
        "game_over" -> "Game Over"
        "dealing" -> "Dealing"
        else -> phase.replaceFirstChar { it.uppercase() }
    }
