package com.dordavex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.dp
import com.dordavex.engine.Card
import com.dordavex.engine.GamePhase
import com.dordavex.engine.Seat
import com.dordavex.engine.Suit
import com.dordavex.ui.components.GameTable
import com.dordavex.ui.effects.GameEffectConfig
import com.dordavex.ui.effects.GameEffectSpec
import com.dordavex.ui.effects.GameEffectsHost
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.viewmodel.GameUiState

// Lays out the table, the effects host and the controls in a portrait column or a landscape row,
// chosen by the screen orientation and the available width.
@Composable
private fun BoxWithConstraintsScope.LocalGameBoxContent(
    isLandscape: Boolean,
    ui: GameUiState,
    teamContracts: Map<Int, Int>,
    animationsEnabled: Boolean,
    onDealSequenceFinished: (Int) -> Unit,
    onPause: () -> Unit,
    effects: SnapshotStateList<GameEffectSpec>,
    effectConfig: GameEffectConfig,
    cutShakeSignal: MutableIntState,
    bigShakeSignal: MutableIntState,
    leadChangeSignal: MutableIntState,
    buzzerBeaterSignal: MutableIntState,
    gradedCardMoment: MutableState<CardScoreGrade?>,
    nilOnWireSeats: MutableState<Set<Seat>>,
    nilOnWireSignal: MutableIntState,
    bagSafeSignal: MutableIntState,
    cleanBidSignal: MutableIntState,
    legalCards: List<Card>,
    onToggleSuit: (Suit) -> Unit,
    haptics: HapticFeedback,
    onPlayCard: (Card) -> Unit,
    onInvalidTap: (String) -> Unit,
) {
    // Wider screens get the side-by-side layout even in portrait.
    val isTablet = maxWidth > 840.dp
    // The column layout is used only on narrow portrait screens; landscape and anything wider than
    // 840dp take the row branch.
    if (!isLandscape && !isTablet) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            horizontalAlignment = Alignment.Start,
        ) {
            // Weight 1 gives the table box all the height the controls panel leaves over, so the
            // controls keep their natural height and the table shrinks on short screens.
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
            // Children of the box are drawn in declaration order, so the pause row sits above the
            // table and the effects host above both.
            GameTable(
                modifier = Modifier.fillMaxSize(),
                northName = "North",
                eastName = "East",
                southName = "You",
                westName = "West",
                localSeat = Seat.SOUTH,
                turnSeat = ui.game.turnSeat,
                currentTrick = ui.game.currentTrick,
                bids = ui.game.bids,
                tricksTaken = ui.game.tricksTaken,
                teamScores = ui.game.teamScores,
                contracts = teamContracts,
                tricksPlayed = ui.game.tricksPlayed,
                gamePhase = ui.game.phase,
                handNumber = ui.game.handNumber,
                closeSpeed = ui.trickCloseSpeed,
                showTricks = animationsEnabled,
                cutShakeSignal = cutShakeSignal.intValue,
                bigShakeSignal = bigShakeSignal.intValue,
                leadChangeSignal = leadChangeSignal.intValue,
                buzzerBeaterSignal = buzzerBeaterSignal.intValue,
                gradedCard = gradedCardMoment.value,
                nilOnWireSeats = nilOnWireSeats.value,
                nilOnWireSignal = nilOnWireSignal.intValue,
                bagSafeSignal = bagSafeSignal.intValue,
                cleanBidSignal = cleanBidSignal.intValue,
                cinematicEffectsEnabled = ui.visualEffectsEnabled,
                reduceMotion = ui.reducedMotion,
                teamBags = ui.game.teamBags,
                dealerSeat = ui.game.dealerSeat,
                targetScore = ui.game.settings.targetScore,
                showBagCounters = ui.game.settings.bagPenaltyEnabled,
                setStreaks = ui.game.teamSetStreaks,
                setThreat = ui.game.settings.setStreakAutoLoseThreshold.consecutiveSets,
                momentumScores = ui.game.teamMomentum,
                showMomentum = ui.game.settings.momentumEnabled,
                seatPlayerIds = mapOf(
                    Seat.NORTH to "bot_north",
                    Seat.EAST to "bot_east",
                    Seat.SOUTH to ui.selectedAvatarId,
                    Seat.WEST to "bot_west",
                ),
                onDealSequenceFinished = onDealSequenceFinished,
            )

            // The pause button is hidden while the game is already paused and on the match results
            // screen.
            if (ui.game.phase != GamePhase.PAUSED && ui.game.phase != GamePhase.MATCH_RESULTS) {
                PauseControlRow(
                    onPause,
                    Modifier.align(Alignment.BottomEnd).padding(DordaVexSpacing.md),
                )
            }
            // The completion callback is remembered without keys, so the host receives the same
            // lambda instance on every recomposition.
            GameEffectsHost(
                effects = effects,
                modifier = Modifier.fillMaxSize(),
                config = effectConfig,
                onCompleted = remember {
                    { effect: Long ->
                        dispatchEffect(effects, effect)
                    }
                },
            )
            }

            // These wrappers are rebuilt only when the haptics handle or the wrapped callback
            // changes; otherwise the panel keeps stable lambdas.
            ControlsPanel(
                ui,
                legalCards,
                onToggleSuit,
                onPlayCard = remember(haptics, onPlayCard) {
                    { card: Card ->
                        playCard(haptics, onPlayCard, card)
                    }
                },
                onInvalidTap = remember(haptics, onInvalidTap) {
                    { message: String ->
                        reportInvalidTap(haptics, onInvalidTap, message)
                    }
                },
            )
        }
    } else {
        // The row branch also serves portrait tablets, so landscape and width above 840dp both end
        // up here.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            verticalAlignment = Alignment.Top,
        ) {
            // The weights 1.35 and 1.15 split the width left after spacing 1.35 : 1.15, so the
            // table gets 54% and the controls 46%. For example, 1000dp of free width gives 540dp
            // and 460dp.
            Box(
                modifier = Modifier.weight(1.35f).fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // This call repeats the portrait arguments one for one, so a parameter added or
                // changed in one branch must be made in the other. The local player is always
                // South and shows the selected avatar; the other three seats use fixed bot ids.
                GameTable(
                    modifier = Modifier.fillMaxSize(),
                    northName = "North",
                    eastName = "East",
                    southName = "You",
                    westName = "West",
                    localSeat = Seat.SOUTH,
                    turnSeat = ui.game.turnSeat,
                    currentTrick = ui.game.currentTrick,
                    bids = ui.game.bids,
                    tricksTaken = ui.game.tricksTaken,
                    teamScores = ui.game.teamScores,
                    contracts = teamContracts,
                    tricksPlayed = ui.game.tricksPlayed,
                    gamePhase = ui.game.phase,
                    handNumber = ui.game.handNumber,
                    closeSpeed = ui.trickCloseSpeed,
                    showTricks = animationsEnabled,
                    cutShakeSignal = cutShakeSignal.intValue,
                    bigShakeSignal = bigShakeSignal.intValue,
                    leadChangeSignal = leadChangeSignal.intValue,
                    buzzerBeaterSignal = buzzerBeaterSignal.intValue,
                    gradedCard = gradedCardMoment.value,
                    nilOnWireSeats = nilOnWireSeats.value,
                    nilOnWireSignal = nilOnWireSignal.intValue,
                    bagSafeSignal = bagSafeSignal.intValue,
                    cleanBidSignal = cleanBidSignal.intValue,
                    cinematicEffectsEnabled = ui.visualEffectsEnabled,
                    reduceMotion = ui.reducedMotion,
                    teamBags = ui.game.teamBags,
                    dealerSeat = ui.game.dealerSeat,
                    targetScore = ui.game.settings.targetScore,
                    showBagCounters = ui.game.settings.bagPenaltyEnabled,
                    setStreaks = ui.game.teamSetStreaks,
                    setThreat = ui.game.settings.setStreakAutoLoseThreshold.consecutiveSets,
                    momentumScores = ui.game.teamMomentum,
                    showMomentum = ui.game.settings.momentumEnabled,
                    seatPlayerIds = mapOf(
                        Seat.NORTH to "bot_north",
                        Seat.EAST to "bot_east",
                        Seat.SOUTH to ui.selectedAvatarId,
                        Seat.WEST to "bot_west",
                    ),
                    onDealSequenceFinished = onDealSequenceFinished,
                )

                // The same pause rule applies as in the portrait branch: hidden while paused and
                // on match results.
                if (ui.game.phase != GamePhase.PAUSED && ui.game.phase != GamePhase.MATCH_RESULTS) {
                    PauseControlRow(
                        onPause,
                        Modifier.align(Alignment.BottomEnd).padding(DordaVexSpacing.md),
                    )
                }
                // Declared last so effects draw over the table and the pause button, and
                // remembered without keys as in the portrait branch.
                GameEffectsHost(
                    effects = effects,
                    modifier = Modifier.fillMaxSize(),
                    config = effectConfig,
                    onCompleted = remember {
                        { effect: Long ->
                            dispatchEffect(effects, effect)
                        }
                    },
                )
            }

            // The column gives the controls panel the full height of its side, with the same
            // spacing as the portrait layout.
            Column(
                modifier = Modifier.weight(1.15f).fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
                horizontalAlignment = Alignment.Start,
            ) {
                // Haptic wrappers match the portrait branch and are likewise keyed on the haptics
                // handle and the wrapped callback.
                ControlsPanel(
                    ui,
                    legalCards = legalCards,
                    onToggleSuit = onToggleSuit,
                    onPlayCard = remember(haptics, onPlayCard) {
                        { card: Card -> playCard(haptics, onPlayCard, card) }
                    },
                    onInvalidTap = remember(haptics, onInvalidTap) {
                        { message: String -> reportInvalidTap(haptics, onInvalidTap, message) }
                    },
                )
            }
        }
    }
}
