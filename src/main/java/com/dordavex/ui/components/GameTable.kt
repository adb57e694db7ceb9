package com.dordavex.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.dordavex.engine.GamePhase
import com.dordavex.engine.PlayedCard
import com.dordavex.engine.Seat
import com.dordavex.engine.SpadesEngine
import com.dordavex.engine.Team
import com.dordavex.engine.TeamContractState
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexRadius
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType
import com.dordavex.ui.gamekit.PlayingCardView
import com.dordavex.ui.gamekit.ScorePill
import com.dordavex.ui.gamekit.ScorePillTone
import com.dordavex.ui.marketplace.AvatarCatalog
import com.dordavex.ui.theme.SpadesThemeTokens
import com.dordavex.viewmodel.TrickCloseSpeed

// A full deal is 13 cards to each of the four seats, one card every 28 ms: 1456 ms in all.
private const val DealCardCount = 52
private const val DealCardIntervalMs = 28
private const val SignalPulseMs = 650

// Where a seat sits as the viewer sees it: the viewer at the bottom, then clockwise.
private enum class TablePosition { Bottom, Left, Top, Right }

/**
 * Seat order is clockwise (NORTH, EAST, SOUTH, WEST), so the seat after the viewer sits on the
 * left. Example: for a South viewer West is on the left, North on top and East on the right.
 */
private fun tablePosition(seat: Seat, localSeat: Seat): TablePosition =
    TablePosition.entries[Math.floorMod(seat.ordinal - localSeat.ordinal, 4)]

// Unit direction from the table centre towards a position.
private fun TablePosition.dx(): Float = when (this) {
    TablePosition.Left -> -1f
    TablePosition.Right -> 1f
    else -> 0f
}

private fun TablePosition.dy(): Float = when (this) {
    TablePosition.Bottom -> 1f
    TablePosition.Top -> -1f
    else -> 0f
}

private fun lerpOffset(from: DpOffset, to: DpOffset, fraction: Float): DpOffset = DpOffset(
    from.x + (to.x - from.x) * fraction,
    from.y + (to.y - from.y) * fraction,
)

/**
 * The table for one hand: the two team scores and the target, the four seats (name, avatar, bid,
 * tricks, dealer chip, turn highlight), the current trick and the deal. The viewer's seat is
 * always drawn at the bottom.
 *
 * Each time a hand enters DEALING, card backs fly from the centre to the seats, starting left of
 * the dealer, and onDealSequenceFinished gets the hand number at the end. With cinematic effects
 * off or reduced motion on, the flight is skipped and the callback comes at once.
 *
 * The signals are counters: each change runs one cue, 0 runs none. cut/bigShakeSignal shake the
 * table; leadChangeSignal pops the card now winning the trick; buzzerBeaterSignal pops the whole
 * trick; nilOnWireSignal lights the seats in nilOnWireSeats; bagSafeSignal and cleanBidSignal
 * light the viewer's team bags and score.
 */
@Composable
fun GameTable(
    northName: String,
    eastName: String,
    southName: String,
    westName: String,
    localSeat: Seat,
    turnSeat: Seat,
    currentTrick: List<PlayedCard>,
    bids: Map<Seat, Int?>,
    tricksTaken: Map<Seat, Int>,
    teamScores: Map<Team, Int>,
    contracts: Map<Team, TeamContractState>,
    tricksPlayed: Int,
    gamePhase: GamePhase,
    handNumber: Int,
    closeSpeed: TrickCloseSpeed,
    teamBags: Map<Team, Int>,
    dealerSeat: Seat?,
    targetScore: Int,
    showBagCounters: Boolean,
    setThreat: Int?,
    seatPlayerIds: Map<Seat, String?>,
    onDealSequenceFinished: (Int) -> Unit,
    modifier: Modifier = Modifier,
    showTricks: Boolean = true,
    cutShakeSignal: Int = 0,
    bigShakeSignal: Int = 0,
    leadChangeSignal: Int = 0,
    buzzerBeaterSignal: Int = 0,
    gradedCard: GradedCardMoment? = null,
    nilOnWireSeats: Set<Seat> = emptySet(),
    nilOnWireSignal: Int = 0,
    bagSafeSignal: Int = 0,
    cleanBidSignal: Int = 0,
    cinematicEffectsEnabled: Boolean = true,
    reduceMotion: Boolean = false,
    setStreaks: Map<Team, Int> = emptyMap(),
    momentumScores: Map<Team, Double> = emptyMap(),
    showMomentum: Boolean = false,
) {
    val names = mapOf(
        Seat.NORTH to northName,
        Seat.EAST to eastName,
        Seat.SOUTH to southName,
        Seat.WEST to westName,
    )
    // Every motion cue needs cinematic effects on and reduced motion off.
    val motionEnabled = cinematicEffectsEnabled && !reduceMotion
    val latestOnDealFinished by rememberUpdatedState(onDealSequenceFinished)

    // Starts at 1, so nothing flies until a deal begins.
    val dealProgress = remember { Animatable(1f) }
    LaunchedEffect(gamePhase == GamePhase.DEALING, handNumber) {
        if (gamePhase != GamePhase.DEALING) return@LaunchedEffect
        if (motionEnabled) {
            dealProgress.snapTo(0f)
            dealProgress.animateTo(
                1f,
                tween(DealCardCount * DealCardIntervalMs, easing = LinearEasing),
            )
        }
        latestOnDealFinished(handNumber)
    }

    val shakeX = remember { Animatable(0f) }
    LaunchedEffect(cutShakeSignal) {
        if (cutShakeSignal != 0 && motionEnabled) tableShake(shakeX, TableShakeKind.CUT)
    }
    LaunchedEffect(bigShakeSignal) {
        if (bigShakeSignal != 0 && motionEnabled) tableShake(shakeX, TableShakeKind.BIG)
    }
    val leadPulse = rememberSignalPulse(leadChangeSignal, motionEnabled)
    val buzzerPulse = rememberSignalPulse(buzzerBeaterSignal, motionEnabled)
    val nilPulse = rememberSignalPulse(nilOnWireSignal, motionEnabled)
    val bagSafePulse = rememberSignalPulse(bagSafeSignal, motionEnabled)
    val cleanBidPulse = rememberSignalPulse(cleanBidSignal, motionEnabled)

    // A full trick slides to its winner while it resolves; a new trick starts back at 0.
    val trickWinner = if (currentTrick.size == 4) {
        SpadesEngine.determineTrickWinner(currentTrick, currentTrick.first().card.suit)
    } else {
        null
    }
    val collect = remember { Animatable(0f) }
    LaunchedEffect(gamePhase == GamePhase.TRICK_RESOLVING, trickWinner) {
        collect.snapTo(0f)
        if (gamePhase == GamePhase.TRICK_RESOLVING && trickWinner != null && showTricks) {
            collect.animateTo(1f, tween(closeSpeed.collectDurationMs, easing = FastOutSlowInEasing))
        }
    }

    val viewerTeam = localSeat.team()
    Column(
        modifier = modifier.offset(x = shakeX.value.dp),
        verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // The viewer's team is on the left.
            listOf(viewerTeam, Team.entries.first { it != viewerTeam }).forEachIndexed { index, team ->
                if (index == 1) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(text = "TARGET $targetScore", style = DordaVexType.microLabel, color = DordaVexColors.fg2)
                        Text(
                            text = "HAND $handNumber · TRICKS $tricksPlayed",
                            style = DordaVexType.microLabel,
                            color = DordaVexColors.fg2,
                        )
                    }
                }
                TeamScore(
                    team = team,
                    score = teamScores[team] ?: 0,
                    contract = contracts[team],
                    bags = if (showBagCounters) teamBags[team] ?: 0 else null,
                    setStreak = setStreaks[team] ?: 0,
                    setThreat = setThreat,
                    momentum = if (showMomentum) momentumScores[team] ?: 0.0 else null,
                    scorePulse = if (team == viewerTeam) cleanBidPulse else 0f,
                    bagPulse = if (team == viewerTeam) bagSafePulse else 0f,
                )
            }
        }

        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) {
            // Seat plates sit at the edges; cards fly between these anchors and the centre.
            val reachX = maxWidth / 2 - 56.dp
            val reachY = maxHeight / 2 - 24.dp
            fun anchor(seat: Seat): DpOffset {
                val position = tablePosition(seat, localSeat)
                return DpOffset(reachX * position.dx(), reachY * position.dy())
            }
            fun slot(seat: Seat): DpOffset {
                val position = tablePosition(seat, localSeat)
                return DpOffset(44.dp * position.dx(), 34.dp * position.dy())
            }

            Seat.entries.forEach { seat ->
                val position = tablePosition(seat, localSeat)
                val alignment = when (position) {
                    TablePosition.Bottom -> Alignment.BottomCenter
                    TablePosition.Left -> Alignment.CenterStart
                    TablePosition.Top -> Alignment.TopCenter
                    TablePosition.Right -> Alignment.CenterEnd
                }
                SeatPlate(
                    name = names.getValue(seat),
                    avatarId = seatPlayerIds[seat],
                    bid = bids[seat],
                    tricks = tricksTaken[seat] ?: 0,
                    isTurn = seat == turnSeat && gamePhase in TurnPhases,
                    isDealer = seat == dealerSeat,
                    highlight = if (seat in nilOnWireSeats) nilPulse else 0f,
                    modifier = Modifier.align(alignment),
                )
            }

            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .scale(1f + 0.08f * buzzerPulse),
            ) {
                currentTrick.forEachIndexed { index, play ->
                    key(play.seat, play.card) {
                        // A new card slides in from its seat; without showTricks it appears in place.
                        val enter = remember { Animatable(if (showTricks) 0f else 1f) }
                        LaunchedEffect(Unit) { enter.animateTo(1f, tween(220, easing = FastOutSlowInEasing)) }
                        val placed = lerpOffset(anchor(play.seat), slot(play.seat), enter.value)
                        val position = if (trickWinner != null) {
                            lerpOffset(placed, anchor(trickWinner), collect.value)
                        } else {
                            placed
                        }
                        val isLast = index == currentTrick.lastIndex
                        PlayingCardView(
                            card = play.card,
                            compact = true,
                            gradeGlow = gradedCard?.takeIf { it.card == play.card }?.glow,
                            animateGradeGlow = !reduceMotion,
                            modifier = Modifier
                                .offset(position.x, position.y)
                                .scale(if (isLast) 1f + 0.14f * leadPulse else 1f)
                                .alpha(1f - 0.6f * collect.value),
                        )
                    }
                }
                // One card in flight at a time, dealt clockwise from the seat after the dealer.
                if (gamePhase == GamePhase.DEALING && dealProgress.value < 1f) {
                    val dealt = dealProgress.value * DealCardCount
                    val cardIndex = dealt.toInt().coerceAtMost(DealCardCount - 1)
                    var target = (dealerSeat ?: localSeat).next()
                    repeat(cardIndex % 4) { target = target.next() }
                    val flight = lerpOffset(DpOffset(0.dp, 0.dp), anchor(target), dealt - cardIndex)
                    PlayingCardView(
                        card = null,
                        compact = true,
                        backSide = true,
                        modifier = Modifier.offset(flight.x, flight.y),
                    )
                }
            }
        }
    }
}

// Phases in which the seat on turn is the one expected to act.
private val TurnPhases = setOf(
    GamePhase.BIDDING,
    GamePhase.TURN_START,
    GamePhase.PLAYING,
    GamePhase.TURN_TIMEOUT,
    GamePhase.CONFIRM_PLAY,
)

// Counter signal to a pulse that jumps to 1 on each change and falls back to 0.
@Composable
private fun rememberSignalPulse(signal: Int, enabled: Boolean): Float {
    val pulse = remember { Animatable(0f) }
    LaunchedEffect(signal) {
        if (signal == 0 || !enabled) return@LaunchedEffect
        pulse.snapTo(1f)
        pulse.animateTo(0f, tween(SignalPulseMs))
    }
    return pulse.value
}

// A damped side-to-side shake; BIG swings about twice as far as CUT.
private suspend fun tableShake(shakeX: Animatable<Float, AnimationVector1D>, kind: TableShakeKind) {
    val amplitude = if (kind == TableShakeKind.BIG) 14f else 6f
    shakeX.animateTo(amplitude, tween(40))
    shakeX.animateTo(-amplitude * 0.8f, tween(40))
    shakeX.animateTo(amplitude * 0.5f, tween(40))
    shakeX.animateTo(0f, tween(80, easing = FastOutSlowInEasing))
}

@Composable
private fun TeamScore(
    team: Team,
    score: Int,
    contract: TeamContractState?,
    bags: Int?,
    setStreak: Int,
    setThreat: Int?,
    momentum: Double?,
    scorePulse: Float,
    bagPulse: Float,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The sub label reads tricks taken over the team bid, e.g. "3/5".
        ScorePill(
            label = if (team == Team.NORTH_SOUTH) "N/S" else "E/W",
            value = score.toString(),
            tone = if (team == Team.NORTH_SOUTH) ScorePillTone.NorthSouth else ScorePillTone.EastWest,
            subLabel = contract?.let { "${it.teamTricks}/${it.teamBid}" },
            modifier = Modifier.scale(1f + 0.12f * scorePulse),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.xs)) {
            if (bags != null) {
                Text(
                    text = "BAGS $bags",
                    style = DordaVexType.microLabel,
                    color = lerp(DordaVexColors.fg2, DordaVexColors.gold400, bagPulse),
                )
            }
            // A set streak shows only while a threshold is on, as sets so far over the threshold.
            if (setThreat != null && setStreak > 0) {
                Text(text = "SETS $setStreak/$setThreat", style = DordaVexType.microLabel, color = DordaVexColors.set)
            }
            if (momentum != null) {
                Text(
                    text = if (momentum >= 0.0) "▲" else "▼",
                    style = DordaVexType.microLabel,
                    color = if (momentum >= 0.0) DordaVexColors.made else DordaVexColors.set,
                )
            }
        }
    }
}

@Composable
private fun SeatPlate(
    name: String,
    avatarId: String?,
    bid: Int?,
    tricks: Int,
    isTurn: Boolean,
    isDealer: Boolean,
    highlight: Float,
    modifier: Modifier = Modifier,
) {
    val visuals = SpadesThemeTokens.visuals
    val bidText = when (bid) {
        null -> "—"
        0 -> "NIL"
        else -> bid.toString()
    }
    val edge: Color = when {
        highlight > 0f -> DordaVexColors.gold400.copy(alpha = highlight)
        isTurn -> DordaVexColors.winningGlow
        else -> Color.Transparent
    }
    Row(
        modifier = modifier
            .scale(1f + 0.1f * highlight)
            .background(visuals.namePill, RoundedCornerShape(DordaVexRadius.control))
            .border(1.5.dp, edge, RoundedCornerShape(DordaVexRadius.control))
            .padding(horizontal = DordaVexSpacing.sm, vertical = DordaVexSpacing.xs),
        horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A seat without an id shows the default avatar.
        AvatarBadge(seat = avatarId ?: AvatarCatalog.default.id, name = name, size = 26.dp)
        Column {
            Text(
                text = name,
                style = DordaVexType.labelMedium,
                color = DordaVexColors.fg1,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(text = "BID $bidText · $tricks", style = DordaVexType.microLabel, color = DordaVexColors.fg2)
        }
        if (isDealer) {
            Box(
                modifier = Modifier
                    .size(18.dp)
                    .background(DordaVexColors.gold400, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(text = "D", style = DordaVexType.microLabel, color = DordaVexColors.navy950, fontWeight = FontWeight.Black)
            }
        }
    }
}
