/*
 * Turns a list of game effect events into short-lived badges and sounds, all stacked in one
 * centred Box. GameEffectsHost builds one GameSoundPlayer for the current sound setting and passes
 * it, with the config, to EffectItem. EffectItem routes each event by type either to a badge
 * composable or to a LaunchedEffect that only plays a sound or only consumes. Most badges run the
 * same sequence in a LaunchedEffect keyed on the event id: play a sound, set visible, animate
 * scale or shake, hold, hide, wait out the exit, then call onConsumed, which reports the id
 * through onEventConsumed. The visualEffectsEnabled check comes after that effect starts, so
 * sounds and consumption still happen when nothing is drawn, while reducedMotion only skips the
 * horizontal shakes.
 */
package com.dordavex.ui.effects

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import androidx.compose.ui.unit.dp
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexType
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import com.dordavex.engine.Seat
import com.dordavex.engine.Suit
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.draw.shadow
import com.dordavex.engine.MomentumEvaluator
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import com.dordavex.ui.gamekit.DordaVexRadius

// Lays out the active game effects, keeps one sound player for them,
// and releases it when it leaves the composition.
@Composable
fun GameEffectsHost(
    events: List<GameEffectEvent>,
    modifier: Modifier = Modifier,
    config: GameEffectConfig = GameEffectConfig(),
    onEventConsumed: (Long) -> Unit = {}
) {
    val context = LocalContext.current
    // remember is keyed on soundEffectsEnabled, so toggling that flag builds a fresh
    // GameSoundPlayer while other config changes keep the current one; every EffectItem below
    // shares this single instance.
    val soundPlayer = remember(config.soundEffectsEnabled) {
        GameSoundPlayer(context, config.soundEffectsEnabled)
    }

    // Keyed on the player instance: when the flag above yields a new player, the old player's
    // onDispose runs and releases it, and the current player is released when the host leaves
    // composition.
    DisposableEffect(soundPlayer) {
        onDispose {
            soundPlayer.release()
        }
    }

    // Every effect is drawn in this one Box and centred by default; a badge moves away from the
    // centre only through its own offset modifier, so badges shown at the same time can overlap.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // Each event is wrapped in key(event.id) so its remembered visibility, Animatables and
        // LaunchedEffect stay tied to that id when other events are added to or removed from the
        // list, instead of being matched by position and handed to a different event.
        events.forEach { event ->
            key(event.id) {
                // The lambda captures this event's id, so a badge reports completion without
                // knowing its id. If the event leaves the list before its sequence ends, its
                // LaunchedEffect is cancelled and this callback never fires.
                EffectItem(
                    event = event,
                    config = config,
                    soundPlayer = soundPlayer,
                    onConsumed = { onEventConsumed(event.id) }
                )
            }
        }
    }
}

// Picks the badge or sound effect for one game effect event and runs it.
@Composable
private fun EffectItem(
    event: GameEffectEvent,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit
) {
    // Each branch either passes the event to a badge composable or starts a sound-only effect.
    // Badges that take separate fields get event.id explicitly because their LaunchedEffect is
    // keyed on it, so a recomposition with the same id does not restart them.
    when (event) {
        is GameEffectEvent.CutPlayed -> CutBadge(event.id, config, soundPlayer, onConsumed)
        is GameEffectEvent.OvercutPlayed -> OvercutBadge(event.id, config, soundPlayer, onConsumed)
        is GameEffectEvent.HumanTurnStarted -> HumanTurnBadge(event.id, config, soundPlayer, onConsumed)
        // E/W and N/S score deltas are placed at different offsets
        is GameEffectEvent.ScoreDelta -> ScoreDeltaBadge(event.id, event.label, event.delta, event.positive, config, soundPlayer, onConsumed,
            if (event.label == "E/W") -48 else -92)
        is GameEffectEvent.BagWarning -> BagWarningBadge(event.id, event.teamLabel, event.bags, config, soundPlayer, onConsumed)
        is GameEffectEvent.BagPenalty -> BagPenaltyBadge(event.id, event.teamLabel, event.penalty, config, soundPlayer, onConsumed)
        is GameEffectEvent.RoundComplete -> RoundCompleteBadge(event.id, event.madeContract, event.playerTeamDelta, config, soundPlayer, onConsumed)
        is GameEffectEvent.GameOver -> GameOverBadge(event.id, event.playerWon, config, soundPlayer, onConsumed)
        is GameEffectEvent.NilResult -> NilResultBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.CardPlayed -> LaunchedEffect(event.id) {
            // Sound-only event with no visibility state: the sound is requested and the event
            // consumed in the same coroutine step, and keying on event.id stops recompositions
            // from replaying the sound.
            soundPlayer.play(GameSound.CardPlace)
            onConsumed()
        }
        is GameEffectEvent.TrickWon -> LaunchedEffect(event.id) {
            // Same play-then-consume pattern as CardPlayed, with no delay between the two calls.
            soundPlayer.play(GameSound.TrickWin)
            onConsumed()
        }
        is GameEffectEvent.BidLocked -> LaunchedEffect(event.id) {
            // BidLocked is also sound-only; BidGradedBadge reuses this BidLock sound for every
            // grade except GREAT.
            soundPlayer.play(GameSound.BidLock)
            onConsumed()
        }
        is GameEffectEvent.HandStarted -> HandStartedBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.DealerPassed -> DealerPassedBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.BidRevealedForSeat -> BidRevealBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.LeadSuitEstablished -> LeadSuitBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.SloughPlayed -> SloughBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.ContractProgressChanged -> ContractProgressBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.NilBroken -> NilBrokenMidHandBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.NilStillAlive -> NilStillAliveBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.BostonAchieved -> BostonBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.CurrentWinnerChanged -> LaunchedEffect(event.id) { onConsumed() }
        is GameEffectEvent.PlayGraded -> PlayGradedBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.BidGraded -> BidGradedBadge(event, config, soundPlayer, onConsumed)
    }
}

/**
 * Two scale sources multiply here. AnimatedVisibility's scaleIn and the scale Animatable both
 * start at 0.68, so the first frame is drawn at about 0.68 × 0.68 ≈ 0.46. With motion allowed, the
 * fixed timings after the spring add up to 100 + (4 × 36 + 50) + 900 + 320 = 1514 ms before
 * onConsumed.
 */
@Composable
private fun OvercutBadge(
    eventId: Long,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    // visible starts false so that the enter transition runs when the effect flips it, instead of
    // the badge appearing already settled.
    var visible by remember { mutableStateOf(false) }
    // Pop scale: springs from 0.68 to 1.14, then eases back to 1 in 100 ms.
    val scale = remember { Animatable(0.68f) }
    // Horizontal shake in pixels. It ends at 0, so the badge comes to rest centred.
    val shakeX = remember { Animatable(0f) }

    // Pop in, settle, shake unless reduced motion is on, hold, then fade out and report back.
    LaunchedEffect(eventId) {
        soundPlayer.play(GameSound.Overcut)
        visible = true
        // animateTo suspends until the spring settles, so the 100 ms ease back and the shake begin
        // only after it; a damping ratio of 0.38 lets the spring overshoot before it settles.
        scale.animateTo(1.14f, spring(dampingRatio = 0.38f, stiffness = 620f))
        scale.animateTo(1f, tween(100))
        if (!config.reducedMotion) {
            // The amplitude shrinks over the steps 9, −8, 5, −3 and 0 px. Each step takes 36 ms
            // except the final 50 ms return to rest.
            shakeX.animateTo(9f, tween(36))
            shakeX.animateTo(-8f, tween(36))
            shakeX.animateTo(5f, tween(36))
            shakeX.animateTo(-3f, tween(36))
            shakeX.animateTo(0f, tween(50))
        }
        // The hold starts only after all motion has finished, so reduced motion shortens the total
        // by the 194 ms of shake.
        delay(900)
        // Setting visible false starts the 280 ms exit; the 320 ms delay outlasts it, so
        // onConsumed runs only after the badge has faded out.
        visible = false
        delay(320)
        onConsumed()
    }

    // Returning after the remember calls and the LaunchedEffect keeps sound and consumption
    // running with visuals off; everything below this line only draws.
    if (!config.visualEffectsEnabled) return

    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(tween(140)) + scaleIn(spring(dampingRatio = 0.38f, stiffness = 620f), initialScale = 0.68f),
        exit = fadeOut(tween(280)) + scaleOut(tween(280), targetScale = 1.14f),
    ) {
        // offset and graphicsLayer take lambdas, so shakeX and scale are read during layout and
        // drawing rather than composition, and animation frames do not recompose this content.
        // toInt() truncates the shake toward zero, so 8.7 px becomes 8.
        BadgeBox(
            modifier = Modifier
                .offset { IntOffset(shakeX.value.toInt(), 0) }
                .graphicsLayer { scaleX = scale.value; scaleY = scale.value },
            bg = Color(0xFF3A0E5E),
            border = Color(0xFFD48EFF),
        ) {
            // overcutLabel emits two Text items, which BadgeBox's Row lays out side by side.
            EffectBadgeContents.overcutLabel()
        }
    }
}

/**
 * Same structure as OvercutBadge with a smaller pop. With motion allowed, the fixed timings after
 * the spring add up to 80 + (3 × 38 + 48) + 860 + 320 = 1422 ms; with reduced motion they add up
 * to 1260 ms.
 */
@Composable
private fun CutBadge(
    eventId: Long,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    var visible by remember { mutableStateOf(false) }
    val shakeX = remember { Animatable(0f) }
    // Starts at 0.72, the same value as scaleIn's initialScale, so the two scales grow together
    // from the first frame.
    val scale = remember { Animatable(0.72f) }
    LaunchedEffect(eventId) {
        soundPlayer.play(GameSound.Cut)
        visible = true
        // Springs to 1.08, then takes 80 ms back to 1; the shake waits for both because each
        // animateTo suspends.
        scale.animateTo(1.08f, spring(dampingRatio = 0.45f, stiffness = 560f))
        scale.animateTo(1f, tween(80))
        // Short horizontal shake, skipped when motion is reduced
        if (!config.reducedMotion) {
            shakeX.animateTo(7f, tween(38))
            shakeX.animateTo(-6f, tween(38))
            shakeX.animateTo(3f, tween(38))
            shakeX.animateTo(0f, tween(48))
        }
        // Holds for 860 ms, then hides; the 320 ms wait covers the 280 ms exit before reporting.
        delay(860)
        visible = false
        delay(320)
        onConsumed()
    }
    if (!config.visualEffectsEnabled) return
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(tween(160)) + scaleIn(
            spring(dampingRatio = 0.5f, stiffness = 1500f),
            initialScale = 0.72f,
        ),
        exit = fadeOut(tween(280)) + scaleOut(tween(280), targetScale = 1.12f),
    ) {
        // The shake offset is applied before graphicsLayer, so the shift distance is not
        // multiplied by this layer's scale, while the badge itself still scales around its centre.
        BadgeBox(
            modifier = Modifier
                .offset { IntOffset(shakeX.value.toInt(), 0) }
                .graphicsLayer {
                    scaleX = scale.value
                    scaleY = scale.value
                },
            bg = Color(0xFF2B1248),
            border = Color(0xFFB06EFF),
        ) {
            // cutLabel's two Texts sit side by side in BadgeBox's centred Row.
            EffectBadgeContents.cutLabel()
        }
    }
}

/**
 * Fixed total of 560 + 280 = 840 ms from sound to onConsumed. There is no Animatable; the only pop
 * comes from the 0.85 scaleIn.
 */
@Composable
private fun HumanTurnBadge(
    eventId: Long,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    var visible by remember { mutableStateOf(false) }

    // The sound plays and the event is consumed even when visual effects are off.
    LaunchedEffect(eventId) {
        soundPlayer.play(GameSound.HumanTurn)
        visible = true
        delay(560)
        visible = false
        delay(280)
        onConsumed()
    }

    if (!config.visualEffectsEnabled) return

    // Placed 80 dp below centre. The exit is a 240 ms fade with no scale, and the 280 ms delay
    // outlasts it.
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.offset(y = 80.dp),
        enter = fadeIn(animationSpec = tween(120)) + scaleIn(initialScale = 0.85f, animationSpec = tween(120)),
        exit = fadeOut(animationSpec = tween(240)),
    ) {
        BadgeBox(bg = Color(0xFF0E2E48), border = Color(0xFF4CAF50).copy(alpha = 0.7f)) {
            Text(
                text = "— your turn —",
                style = DordaVexType.labelMedium,
                color = Color(0xFF8BC34A),
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Total of 1100 + 300 = 1400 ms. positive only chooses the styling and the plus sign; the digits
 * and any minus come from delta. For example, positive = true with delta 35 reads "E/W  +35 pts",
 * and positive = false with delta −20 reads "N/S  -20 pts".
 */
@Composable
private fun ScoreDeltaBadge(
    eventId: Long,
    label: String,
    delta: Int,
    positive: Boolean,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
    /** Vertical offset of the badge, in dp. */
    yOffsetDp: Int = -92,
) {
    var visible by remember { mutableStateOf(false) }

    // The sound plays and the event is consumed even when visual effects are off.
    LaunchedEffect(eventId) {
        soundPlayer.play(GameSound.ScoreTick)
        visible = true
        delay(1100)
        visible = false
        delay(300)
        onConsumed()
    }

    if (!config.visualEffectsEnabled) return

    // No minus is added here; a negative delta prints its own sign through string interpolation.
    val sign = if (positive) "+" else ""
    // The if picks between two packed ARGB literals before a single Color is built.
    val bg = Color(if (positive) 0xFF0E3320 else 0xFF3D1212)
    // The made and set colours are the same ones RoundCompleteBadge uses, so a positive delta is
    // styled like a made contract.
    val border = (if (positive) DordaVexColors.made else DordaVexColors.set).copy(alpha = 0.7f)
    val textColor = if (positive) DordaVexColors.made else DordaVexColors.set

    // Any label other than exactly "E/W", including "N/S", gets −92 dp from the caller. Putting
    // the offset on AnimatedVisibility moves the enter and exit animations together with the
    // badge.
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.offset(y = yOffsetDp.dp),
        enter = fadeIn(animationSpec = tween(180)) + scaleIn(
            initialScale = 0.8f,
            animationSpec = spring(dampingRatio = 0.52f, stiffness = 500f),
        ),
        exit = fadeOut(animationSpec = tween(280)) + scaleOut(
            targetScale = 1.06f,
            animationSpec = tween(280),
        ),
    ) {
        BadgeBox(bg = bg, border = border) {
            Text(
                text = "$label  $sign$delta pts",
                style = DordaVexType.titleMedium,
                color = textColor,
                fontWeight = FontWeight.Black,
            )
        }
    }
}

// ── Bag warning badge ─────────────────────────────────────────────────────────

@Composable
private fun BagWarningBadge(
    eventId: Long,
    teamLabel: String,
    bags: Int,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    // Fixed total of 1200 + 300 = 1500 ms from sound to onConsumed. There is no scale or shake
    // Animatable; the 0.8 scaleIn gives the only motion.
    var visible by remember { mutableStateOf(false) }
    LaunchedEffect(eventId) {
        soundPlayer.play(GameSound.BagWarning)
        visible = true
        delay(1_200)
        visible = false
        delay(300)
        onConsumed()
    }
    if (!config.visualEffectsEnabled) return
    // 50 dp above centre, the same offset BagPenaltyBadge uses, so a warning and a penalty shown
    // together occupy the same spot.
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.offset(y = (-50).dp),
        enter = fadeIn(tween(180)) +
                scaleIn(spring(dampingRatio = 0.55f, stiffness = 480f), initialScale = 0.8f),
        exit = fadeOut(tween(280)),
    ) {
        BadgeBox(
            bg = Color(0xFF3D2400),
            border = DordaVexColors.warning.copy(alpha = 0.8f),
        ) {
            // "/10" is literal text. With bags = 8 and teamLabel N/S, the badge reads "⚠ BAG
            // WARNING  N/S 8/10"; nothing here compares bags with ten.
            Text(
                "⚠ BAG WARNING  $teamLabel $bags/10",
                color = DordaVexColors.warning,
                fontWeight = FontWeight.Black,
                style = DordaVexType.labelLarge,
            )
        }
    }
}

/**
 * The shake comes straight after the sound rather than after a pop. With motion allowed the steps
 * take 3 × 40 + 50 = 170 ms, then 1200 + 300 ms follow, so onConsumed runs about 1670 ms after the
 * sound, or 1500 ms with reduced motion.
 */
@Composable
private fun BagPenaltyBadge(
    eventId: Long,
    teamLabel: String,
    penalty: Int,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    var visible by remember { mutableStateOf(false) }
    val shakeX = remember { Animatable(0f) }
    LaunchedEffect(eventId) {
        soundPlayer.play(GameSound.BagPenalty)
        // The shake starts right after visible is set, so it runs during the 150 ms fade and the
        // scaleIn spring rather than after them.
        visible = true
        // Short horizontal shake, skipped when reduced motion is requested.
        if (!config.reducedMotion) {
            shakeX.animateTo(8f, tween(40))
            shakeX.animateTo(-7f, tween(40))
            shakeX.animateTo(4f, tween(40))
            shakeX.animateTo(0f, tween(50))
        }
        delay(1_200L)
        visible = false
        delay(300L)
        onConsumed()
    }
    if (!config.visualEffectsEnabled) return
    // The modifier moves the visibility container 50 dp up, while the shake offset sits on the
    // BadgeBox inside it.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(tween(150)) + scaleIn(spring(dampingRatio = 0.42f, stiffness = 600f), initialScale = 0.72f),
        exit = fadeOut(tween(300)) + scaleOut(tween(300), targetScale = 1.1f),
        modifier = Modifier.offset(y = (-50).dp),
    ) {
        BadgeBox(
            modifier = Modifier.offset { IntOffset(shakeX.value.toInt(), 0) },
            bg = Color(0xFF420A0A),
            border = DordaVexColors.red500.copy(alpha = 0.85f),
        ) {
            // The minus is added here, so a penalty of 100 with teamLabel E/W reads "BAG PENALTY
            // E/W  -100".
            Text(
                "BAG PENALTY  $teamLabel  -$penalty",
                color = DordaVexColors.set,
                style = DordaVexType.titleMedium,
                fontWeight = FontWeight.Black,
            )
        }
    }
}

// ─── Round Complete badge ─────────────────────────────────────────────────

// A short animated badge that plays a sound, scales in and out, and reports when it is done.
@Composable
private fun RoundCompleteBadge(
    eventId:       Long,
    madeContract:  Boolean,
    delta:         Int,
    config:        GameEffectConfig,
    soundPlayer:   GameSoundPlayer,
    onConsumed:    () -> Unit,
) {
    var visible  by remember { mutableStateOf(false) }
    val scale    = remember { Animatable(0.70f) }

    LaunchedEffect(eventId) {
        // madeContract picks the sound here and, further down, the label, background, border and
        // text colour.
        val snd = if (madeContract) GameSound.RoundSuccess else GameSound.RoundFail
        soundPlayer.play(snd)
        visible = true
        // Springs to 1.10, then takes 90 ms back to 1; the 1100 ms hold starts only after both
        // finish.
        scale.animateTo(1.10f, spring(dampingRatio = 0.44f, stiffness = 540f))
        scale.animateTo(1f, tween(90))
        // Two statements per line: hide, then wait 320 ms, which is longer than the 300 ms exit,
        // before reporting.
        delay(1_100); visible = false
        delay(320); onConsumed()
    }

    if (!config.visualEffectsEnabled) return

    // Reads "MADE ✓" when madeContract is true, otherwise "SET ✗".
    val label = if (madeContract) "MADE ✓" else "SET ✗"
    val bg    = if (madeContract) Color(0xFF0E3320) else Color(0xFF3D1212)
    val border = (if (madeContract) DordaVexColors.made else DordaVexColors.set).copy(alpha = 0.80f)
    val txt   = if (madeContract) DordaVexColors.made else DordaVexColors.set

    // There is no offset, so this badge shares the Box centre with OvercutBadge, CutBadge,
    // GameOverBadge and BidGradedBadge.
    AnimatedVisibility(
        visible = visible,
        enter   = fadeIn(tween(160)) + scaleIn(spring(dampingRatio = 0.44f, stiffness = 540f), initialScale = 0.70f),
        exit    = fadeOut(tween(300)) + scaleOut(tween(300), targetScale = 1.08f),
    ) {
        BadgeBox(
            modifier = Modifier.graphicsLayer { scaleX = scale.value; scaleY = scale.value },
            bg       = bg,
            border   = border,
        ) {
            Text(label, style = DordaVexType.headlineSmall,
                color = txt, fontWeight = FontWeight.Black)
        }
    }
}

// ─── Game-over / Win badge ────────────────────────────────────────────────────

@Composable
private fun GameOverBadge(
    eventId: Long,
    playerWon: Boolean,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit
) {
    // Held as a MutableState object rather than a delegated var, so reads and writes go through
    // .value.
    val visible = remember { mutableStateOf(false) }
    // Starts at 0.6, the lowest start value in this file after BostonBadge's 0.55.
    val scale = remember { Animatable(0.6f) }

    // Sound, pop-in, hold, fade-out, then report the event as consumed.
    LaunchedEffect(eventId) {
        // After the pop, 1800 + 400 ms of fixed waits come before onConsumed, compared with 1100 +
        // 320 ms in RoundCompleteBadge.
        soundPlayer.play(if (playerWon) GameSound.GameWin else GameSound.GameLose)
        visible.value = true
        scale.animateTo(1.16f, animationSpec = spring(dampingRatio = 0.4f, stiffness = 480f))
        scale.animateTo(1f, animationSpec = tween(120))
        delay(1800L)
        visible.value = false
        delay(400L)
        onConsumed()
    }

    if (!config.visualEffectsEnabled) return

    // playerWon sets every style value: either a gold label with a trophy or a red "GAME OVER".
    val label = if (playerWon) "YOU WIN! 🏆" else "GAME OVER"
    val bgColor = if (playerWon) Color(0xFF1A2B00) else Color(0xFF1A0505)
    val borderColor = if (playerWon) DordaVexColors.gold400.copy(alpha = 0.9f) else DordaVexColors.red400.copy(alpha = 0.8f)
    val textColor = if (playerWon) DordaVexColors.gold400 else DordaVexColors.red400

    // The 380 ms exit finishes inside the 400 ms wait that comes before onConsumed.
    AnimatedVisibility(
        visible = visible.value,
        enter = fadeIn(tween(200)) + scaleIn(spring(dampingRatio = 0.4f, stiffness = 480f), initialScale = 0.6f),
        exit = fadeOut(tween(380)) + scaleOut(tween(380), targetScale = 1.14f)
    ) {
        BadgeBox(modifier = Modifier.graphicsLayer { scaleX = scale.value; scaleY = scale.value }, bg = bgColor, border = borderColor) {
            Text(label, color = textColor, fontWeight = FontWeight.Black, style = DordaVexType.headlineMedium)
        }
    }
}

/**
 * Takes the whole event, because seat and success drive both the sound and the text.
 */
@Composable
private fun NilResultBadge(
    event: GameEffectEvent.NilResult,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit
) {
    var visible by remember { mutableStateOf(false) }
    val nilScale = remember { Animatable(0.7f) }

    LaunchedEffect(event.id) {
        soundPlayer.play(if (event.success) GameSound.NilSuccess else GameSound.NilFail)
        visible = true
        // A successful nil pops slightly further (1.12) on a softer spring (stiffness 480) than a
        // broken one (1.1 at stiffness 580); both then settle to 1 in 90 ms.
        nilScale.animateTo(
            targetValue = if (event.success) 1.12f else 1.1f,
            animationSpec = spring(
                dampingRatio = 0.44f,
                stiffness = if (event.success) 480f else 580f
            )
        )
        nilScale.animateTo(1f, animationSpec = tween(90))
        // Holds for 1100 ms, then waits 320 ms, which covers the 300 ms exit.
        delay(1_100L)
        visible = false
        delay(320L)
        onConsumed()
    }

    if (!config.visualEffectsEnabled) return

    // The when is an expression without else, so it must list every Seat value. SOUTH is worded
    // for the viewer as "Your"; a failed WEST nil reads "West's NIL BROKEN ✗".
    val who = when (event.seat) {
        Seat.SOUTH -> "Your"
        Seat.NORTH -> "North's"
        Seat.EAST -> "East's"
        Seat.WEST -> "West's"
    }
    val text = if (event.success) "$who NIL ✓" else "$who NIL BROKEN ✗"
    val bg = if (event.success) Color(0xFF1A1040) else Color(0xFF3D1212)
    val border = (if (event.success) Color(0xFFB06EFF) else DordaVexColors.set).copy(alpha = 0.8f)
    val textColor = if (event.success) Color(0xFFCB94FF) else DordaVexColors.set
    // The transitions are built before the call with explicit types; the fade starts and ends at
    // alpha 0, and the exit grows to 1.08 while it fades.
    val enter: EnterTransition = fadeIn(animationSpec = tween(160), initialAlpha = 0f) +
        scaleIn(
            animationSpec = spring(dampingRatio = 0.44f, stiffness = 480f),
            initialScale = 0.7f
        )
    val exit: ExitTransition = fadeOut(animationSpec = tween(300), targetAlpha = 0f) +
        scaleOut(animationSpec = tween(300), targetScale = 1.08f)

    // Placed 44 dp below centre.
    AnimatedVisibility(
        visible = visible,
        enter = enter,
        exit = exit,
        modifier = Modifier.offset(y = 44.dp)
    ) {
        BadgeBox(
            bg = bg,
            border = border,
            modifier = Modifier.graphicsLayer {
                scaleX = nilScale.value
                scaleY = nilScale.value
            }
        ) {
            Text(
                text = text,
                style = DordaVexType.titleMedium,
                fontWeight = FontWeight.Black,
                color = textColor
            )
        }
    }
}

/**
 * Single-letter seat labels used by the hand, dealer, bid-reveal and broken-nil badges. Because
 * this when is an expression without else, adding a Seat value stops the code compiling until the
 * new value is mapped here.
 */
private fun seatName(seat: Seat): String = when (seat) {
    Seat.SOUTH -> "S"
    Seat.NORTH -> "N"
    Seat.EAST -> "E"
    Seat.WEST -> "W"
}

// Hand-started badge: plays the deal sound, scales the badge in, holds it briefly,
// then hides it and reports consumption.
@Composable
private fun HandStartedBadge(
	event: GameEffectEvent.HandStarted,
	config: GameEffectConfig,
	soundPlayer: GameSoundPlayer,
	onConsumed: () -> Unit,
) {
	// Timings: springs to 1.10, takes 90 ms back to 1, then waits 1200 + 300 ms before onConsumed.
	var visible by remember { mutableStateOf(false) }
	val scale = remember { Animatable(0.72f) }

	LaunchedEffect(event.id) {
		soundPlayer.play(GameSound.DealStart)
		visible = true
		scale.animateTo(
			1.10f,
			spring(dampingRatio = 0.44f, stiffness = 520f)
		)
		scale.animateTo(
			1f,
			tween(90)
		)

		delay(1_200)

		visible = false

		delay(300)

		onConsumed()
	}

	if (!config.visualEffectsEnabled) return

	// 145 dp above centre, the highest offset in this file and the same height BidRevealBadge uses
	// for NORTH.
	AnimatedVisibility(
		visible = visible,

		modifier = Modifier
			.offset(y = (-145).dp),

		enter =
			fadeIn(
				tween(160)
			) +
			scaleIn(
				spring(
					dampingRatio = 0.44f,
					stiffness = 520f
				),
				initialScale = 0.72f
			),

		exit =
			fadeOut(
				tween(280)
			) +
			scaleOut(
				tween(280),
				targetScale = 1.08f
			)
	) {
		BadgeBox(

			modifier = Modifier.graphicsLayer {

				scaleX = scale.value
				scaleY = scale.value
			},

			bg = Color(0xFF2B1A00),

			border =
				DordaVexColors.gold400
					.copy(alpha = 0.80f)
		) {

			// With handNumber 3 and dealerSeat EAST, the text reads "HAND 3 · DEALER: E".
			Text(

				"HAND ${event.handNumber} · " +

					"DEALER: ${seatName(
						event.dealerSeat
					)}",

				color =
					DordaVexColors.gold400,

				fontWeight =
					FontWeight.Black,

				style =
					DordaVexType.titleMedium
			)
		}
	}
}

// Plays the dealer-pass sound, shows a short badge naming the next dealer,
// then reports the effect as consumed.
@Composable
private fun DealerPassedBadge(
    event: GameEffectEvent.DealerPassed,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    // There is no Animatable: the badge shows for 900 ms, then the 280 ms wait covers the 260 ms
    // fade-out, for about 1180 ms in all.
    var visible by remember { mutableStateOf(false) }
    LaunchedEffect(event.id) {
        soundPlayer.play(GameSound.DealerPass)
        visible = true
        delay(900)
        visible = false
        delay(280)
        onConsumed()
    }

    if (!config.visualEffectsEnabled) return

    // 110 dp above centre, the same offset BostonBadge uses.
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.offset(y = (-110).dp),
        enter = fadeIn(tween(160)),
        exit = fadeOut(tween(260)),
    ) {
        BadgeBox(
            bg = Color(0xFF211500),
            border = DordaVexColors.gold400.copy(alpha = 0.5f),
        ) {
            // toSeat is shown as the dealer, so NORTH reads "DEALER → N", in gold at 0.8 alpha
            // over a gold border at 0.5 alpha.
            Text(
                text = "DEALER → ${seatName(event.toSeat)}",
                color = DordaVexColors.gold400.copy(alpha = 0.8f),
                fontWeight = FontWeight.Black,
                style = DordaVexType.labelLarge,
            )
        }
    }
}

// Waits for the seat's reveal delay, then shows its bid next to the seat,
// styled as ally (human or partner) or opponent.
@Composable
private fun BidRevealBadge(
    event: GameEffectEvent.BidRevealedForSeat,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    // Total time is revealDelayMs + 1180 ms. Because the wait comes first, events that arrive
    // together can appear one after another when their delays differ.
    var visible by remember { mutableStateOf(false) }
    LaunchedEffect(event.id) {
        // If the event is removed from the host's list during this wait, the effect is cancelled
        // and neither the sound nor the badge appears.
        delay(event.revealDelayMs)
        soundPlayer.play(GameSound.BidReveal)
        visible = true
        delay(900)
        visible = false
        delay(280)
        onConsumed()
    }

    if (!config.visualEffectsEnabled) return

    // A bid of 0 is shown as NIL, so EAST bidding 0 reads "E: NIL" and bidding 4 reads "E: BID 4".
    val bidText = if (event.bid == 0) "NIL" else "BID ${event.bid}"
    val label = "${seatName(event.seat)}: $bidText"
    // An ally is either the human or the partner; any other seat gets the opponent's warning
    // colours instead of blue.
    val isAlly = event.isHuman || event.isPartner
    val bg = Color(if (isAlly) 0xFF0D2550 else 0xFF3D2000)
    val border = (if (isAlly) DordaVexColors.blue300 else DordaVexColors.warning).copy(alpha = 0.7f)
    val textColor = if (isAlly) DordaVexColors.blue300 else DordaVexColors.warning
    // Position follows the seat: south below centre, north above, and east and west 125 dp to
    // either side at the same height.
    val modifier = when (event.seat) {
        Seat.SOUTH -> Modifier.offset(y = 95.dp)
        Seat.NORTH -> Modifier.offset(y = (-145).dp)
        Seat.EAST -> Modifier.offset(x = 125.dp, y = (-60).dp)
        Seat.WEST -> Modifier.offset(x = (-125).dp, y = (-60).dp)
    }

    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(tween(160)) +
            scaleIn(initialScale = 0.82f, animationSpec = spring(dampingRatio = 0.5f, stiffness = 500f)),
        exit = fadeOut(tween(260)),
    ) {
        BadgeBox(
            bg = bg,
            border = border,
        ) {
            Text(
                text = label,
                color = textColor,
                fontWeight = FontWeight.Black,
                style = DordaVexType.labelLarge,
            )
        }
    }
}

/**
 * The least motion of any badge here: a fade only, 100 ms in and 200 ms out, with no scale.
 */
@Composable
private fun LeadSuitBadge(event: GameEffectEvent.LeadSuitEstablished, config: GameEffectConfig, soundPlayer: GameSoundPlayer, onConsumed: () -> Unit) {
    var visible by remember { mutableStateOf(false) }
    // The sound always plays. The event is consumed after 650 + 240 = 890 ms, even with visuals
    // off.
    LaunchedEffect(event.id) {
        soundPlayer.play(GameSound.LeadSuit)
        visible = true
        delay(650L)
        visible = false
        delay(240L)
        onConsumed()
    }
    if (!config.visualEffectsEnabled) return
    // The Triple is destructured into three colours. Hearts and diamonds share the set colours,
    // and since the when has no else, every Suit value must be listed.
    val (bg, border, textColor) = when (event.suit) {
        Suit.SPADES -> Triple(Color(0xFF1A0C40), Color(0xFF7B5CCC).copy(alpha=.8f), Color(0xFFB8A0FF))
        Suit.HEARTS,Suit.DIAMONDS -> Triple(Color(0xFF3D0D0D), DordaVexColors.set.copy(alpha=.7f), DordaVexColors.set)
        Suit.CLUBS -> Triple(Color(0xFF0A2010), Color(0xFF4A9060).copy(alpha=.7f), Color(0xFF70C090))
    }
    // Offset 30 dp up, above the trick.
    AnimatedVisibility(visible = visible, modifier = Modifier.offset(y = (-30).dp), enter = fadeIn(tween(100)), exit = fadeOut(tween(200))) {
        BadgeBox(bg = bg, border = border) {
            // suit.symbol comes from the Suit type, so the text is "LED" followed by that symbol.
            Text("LED ${event.suit.symbol}", color = textColor, fontWeight = FontWeight.Black, style = DordaVexType.labelLarge)
        }
    }
}

/**
 * Does not use BadgeBox; it draws its own pill on the Text. Timing is 700 + 240 = 940 ms, and the
 * wait covers the 220 ms fade-out.
 */
@Composable private fun SloughBadge(
    event: GameEffectEvent.SloughPlayed,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    var visible by remember { mutableStateOf(false) }
    // The five steps run in order on one line: sound, show, 700 ms hold, hide, 240 ms wait,
    // consume.
    LaunchedEffect(event.id) { soundPlayer.play(GameSound.Slough); visible = true; delay(700); visible = false; delay(240); onConsumed() }
    if (!config.visualEffectsEnabled) return
    AnimatedVisibility(visible = visible, enter = fadeIn(tween(120)), exit = fadeOut(tween(220)), modifier = Modifier.offset(y = 30.dp)) {
        // Modifier order matters here. clip comes first so the background is cut to the rounded
        // shape, and padding comes last so the text sits inside the fill; the 999 dp radius makes
        // the ends fully rounded.
        Text("SLOUGH", color = Color.White.copy(alpha = 0.82f), fontWeight = FontWeight.Black, fontSize = 13.sp, letterSpacing = 1.6.sp, modifier = Modifier.clip(RoundedCornerShape(999.dp)).background(DordaVexColors.book).padding(horizontal = 12.dp, vertical = 5.dp))
    }
}

/**
 * The sound is conditional: only a made contract plays ContractMade. The progress case is silent
 * but still animates and consumes about 90 + 1100 + 300 ms after the spring.
 */
@Composable private fun ContractProgressBadge(
    event: GameEffectEvent.ContractProgressChanged,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    var visible by remember { mutableStateOf(false) }
    val scale = remember { Animatable(0.72f) }
    LaunchedEffect(event.id) {
        if (event.contractMade) soundPlayer.play(GameSound.ContractMade)
        visible = true
        scale.animateTo(1.10f, spring(dampingRatio = 0.44f, stiffness = 520f))
        scale.animateTo(1f, tween(90))
        delay(1100)
        visible = false
        delay(300)
        onConsumed()
    }
    if (!config.visualEffectsEnabled) return
    val bg = Color(if (event.contractMade) 0xFF0E3320 else 0xFF0D2550)
    val border = if (event.contractMade) DordaVexColors.made.copy(alpha = 0.8f) else DordaVexColors.blue300.copy(alpha = 0.7f)
    // With teamLabel N/S, the text reads "N/S MADE ✓" when the contract is made, otherwise "N/S
    // ONE MORE ♠" in blue.
    val text = "${event.teamLabel}${if (event.contractMade) " MADE ✓" else " ONE MORE ♠"}"
    val textColor = if (event.contractMade) DordaVexColors.made else DordaVexColors.blue300
    // graphicsLayer comes first in the Text's chain, so the scale applies to the clip, background,
    // border and padding together.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(tween(160)) + scaleIn(spring(dampingRatio = 0.44f, stiffness = 520f), initialScale = 0.72f),
        exit = fadeOut(tween(280)) + scaleOut(tween(280), targetScale = 1.08f),
        modifier = Modifier.offset(y = (-80).dp),
    ) {
        // The badge pops with the animated scale while it is shown.
        Text(
            text,
            color = textColor,
            fontWeight = FontWeight.Black,
            fontSize = 15.sp,
            modifier = Modifier
                .graphicsLayer { scaleX = scale.value; scaleY = scale.value }
                .clip(RoundedCornerShape(999.dp))
                .background(bg)
                .border(1.dp, border, RoundedCornerShape(999.dp))
                .padding(horizontal = 14.dp, vertical = 6.dp),
        )
    }
}

// Scaled badge content shown inside ContractProgressBadge's AnimatedVisibility.
@Composable
fun AnimatedVisibilityScope.ContractProgressBadgeContent(
        scale: Animatable<Float, AnimationVector1D>,
        bg: Color,
        border: Color,
        text: String,
        textColor: Color,
) {
        // The positional arguments fill BadgeBox's modifier, bg and border in order, with the
        // trailing lambda as content. The AnimatedVisibilityScope receiver means it can only be
        // called from inside an AnimatedVisibility content block.
        BadgeBox(
                Modifier.graphicsLayer {
                        scaleX = scale.value
                        scaleY = scale.value
                },
                bg,
                border,
        ) {
                Text(
                        text = text,
                        color = textColor,
                        style = DordaVexType.titleMedium,
                        fontWeight = FontWeight.Black,
                )
        }
}

/**
 * The heaviest badge: a full-size radial scrim behind a Surface that pops to 1.12 and then shakes.
 * With motion allowed, the fixed timings after the spring add up to 90 + (3 × 38 + 50) + 1100 +
 * 320 = 1674 ms before onConsumed.
 */
@Composable
private fun NilBrokenMidHandBadge(
        event: GameEffectEvent.NilBroken,
        config: GameEffectConfig,
        soundPlayer: GameSoundPlayer,
        onConsumed: () -> Unit
) {
        var visible by remember { mutableStateOf(false) }
        val scale = remember { Animatable(0.70f) }
        val shakeX = remember { Animatable(0f) }
        LaunchedEffect(event.id) {
                soundPlayer.play(GameSound.NilBroken)
                visible = true
                scale.animateTo(
                        targetValue = 1.12f,
                        animationSpec = spring(dampingRatio = 0.42f, stiffness = 560f),
                )
                scale.animateTo(
                        targetValue = 1f,
                        animationSpec = tween(durationMillis = 90),
                )
                // The shake runs only after the scale has settled, unlike BagPenaltyBadge, where
                // it starts alongside the enter transition.
                if (!config.reducedMotion) {
                        shakeX.animateTo(8f, animationSpec = tween(durationMillis = 38))
                        shakeX.animateTo(-7f, animationSpec = tween(durationMillis = 38))
                        shakeX.animateTo(4f, animationSpec = tween(durationMillis = 38))
                        shakeX.animateTo(0f, animationSpec = tween(durationMillis = 50))
                }
                delay(1_100L)
                visible = false
                delay(320L)
                onConsumed()
        }
        if (!config.visualEffectsEnabled) return
        AnimatedVisibility(
                visible = visible,
                enter =
                        fadeIn(
                                animationSpec = tween(durationMillis = 150, delayMillis = 0),
                        ) +
                                scaleIn(
                                        animationSpec =
                                                spring(
                                                        dampingRatio = 0.42f,
                                                        stiffness = 560f,
                                                ),
                                        initialScale = 0.70f,
                                ),
                exit =
                        fadeOut(
                                animationSpec = tween(durationMillis = 300, delayMillis = 0),
                        ) +
                                scaleOut(
                                        animationSpec = tween(durationMillis = 300, delayMillis = 0),
                                        targetScale = 1.10f,
                                ),
        ) {
                // fillMaxSize inside AnimatedVisibility spreads the dark radial gradient over the
                // host's whole area, so the scrim fades and scales together with the card.
                Box(
                        modifier =
                                Modifier.fillMaxSize().background(
                                        Brush.radialGradient(
                                                listOf(
                                                        Color(0xCC16000A),
                                                        Color.Transparent,
                                                ),
                                        ),
                                ),
                        contentAlignment = Alignment.Center,
                ) {
                        // Here the shake goes through graphicsLayer's translationX as a float
                        // pixel value without truncation, in the same layer as the scale, rather
                        // than through an integer offset.
                        Surface(
                                color = Color(0xF2FF5277),
                                contentColor = Color.Unspecified,
                                shape = RoundedCornerShape(12.dp),
                                border = BorderStroke(1.dp, Color(0xFFFFC2D0)),
                                shadowElevation = 22.dp,
                                modifier =
                                        Modifier.graphicsLayer {
                                                scaleX = scale.value
                                                scaleY = scale.value
                                                translationX = shakeX.value
                                        },
                        ) {
                                Column(
                                        modifier =
                                                Modifier.padding(
                                                        horizontal = 24.dp,
                                                        vertical = 18.dp,
                                                ),
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                        // All three lines set their own dark colours on the pink
                                        // surface, so the Surface's Unspecified contentColor is
                                        // not relied on.
                                        Text(
                                                "NIL BROKEN",
                                                color = Color(0xFF16000A),
                                                fontWeight = FontWeight.ExtraBold,
                                                style = DordaVexType.display,
                                        )
                                        // For example, seat WEST at trickNumber 7 reads "W · TRICK
                                        // 7".
                                        Text(
                                                "${seatName(event.seat)} · TRICK ${event.trickNumber}",
                                                color = Color(0xFF16000A),
                                                fontWeight = FontWeight.Black,
                                                style = DordaVexType.titleMedium,
                                        )
                                        Text(
                                                "Ability lost for the hand",
                                                color = Color(0xFF4C0519),
                                                fontWeight = FontWeight.Bold,
                                                style = DordaVexType.labelMedium,
                                        )
                                }
                        }
                }
        }
}

// Content of the broken-nil badge: shaken horizontally and scaled by the given animations.
@Composable
private fun AnimatedVisibilityScope.NilBrokenMidHandBadgeContent(
    shakeX: Animatable<Float, AnimationVector1D>,
    scale: Animatable<Float, AnimationVector1D>,
    event: GameEffectEvent.NilBroken,
) {
    // A compact BadgeBox version of the broken-nil visual in set colours; seat NORTH reads "N NIL
    // BROKEN ✗".
    BadgeBox(
        modifier = Modifier
            .offset { IntOffset(shakeX.value.toInt(), 0) }
            .graphicsLayer {
                scaleX = scale.value
                scaleY = scale.value
            },
        bg = Color(0xFF3D1212),
        border = DordaVexColors.set.copy(alpha = 0.8f),
    ) {
        Text(
            text = "${seatName(event.seat)} NIL BROKEN ✗",
            color = DordaVexColors.set,
            style = DordaVexType.titleMedium,
            fontWeight = FontWeight.Black,
        )
    }
}

@Composable
private fun NilStillAliveBadge(
    event: GameEffectEvent.NilStillAlive,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    // Takes 900 + 280 = 1180 ms; it fades only, with no scale Animatable.
    var visible by remember { mutableStateOf(false) }

    LaunchedEffect(event.id) {
        soundPlayer.play(GameSound.NilAlive)
        visible = true
        delay(900)
        visible = false
        delay(280)
        onConsumed()
    }

    if (!config.visualEffectsEnabled) return

    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.offset(y = (-60).dp),
        enter = fadeIn(tween(140)),
        exit = fadeOut(tween(240)),
    ) {
        BadgeBox(
            bg = Color(0xFF1A0C30),
            border = Color(0xFF8060C0).copy(alpha = 0.6f),
        ) {
            // tricksRemaining is shown as given, so 5 reads "NIL ALIVE ♠ 5 left".
            Text(
                text = "NIL ALIVE ♠ ${event.tricksRemaining} left",
                color = Color(0xFFB090E8),
                style = DordaVexType.labelLarge,
                fontWeight = FontWeight.Black,
            )
        }
    }
}

// The Boston badge effect: plays its sound, animates a scaled badge in and out, then calls back once done.
@Composable
private fun BostonBadge(
    event: GameEffectEvent.BostonAchieved,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    // The longest badge. Scale springs from 0.55 to 1.22 on the softest spring here (damping 0.38,
    // stiffness 440), then takes 130 ms back to 1, holds for 2200 ms and waits 400 ms after
    // hiding, so onConsumed runs about 2730 ms after the spring settles.
    val visible = remember { mutableStateOf(false) }
    val scale = remember { Animatable(0.55f) }
    LaunchedEffect(event.id) {
        soundPlayer.play(GameSound.Boston)
        visible.value = true
        scale.animateTo(1.22f, spring(dampingRatio = 0.38f, stiffness = 440f))
        scale.animateTo(1f, tween(130))
        delay(2_200L)
        visible.value = false
        delay(400L)
        onConsumed()
    }
    if (!config.visualEffectsEnabled) return
    val team = event.teamLabel
    // The player's team gets a trophy and gold styling, while an opposing team gets grey, for
    // example "BOSTON! E/W".
    val text = if (event.isPlayerTeam) "BOSTON! 🏆 $team" else "BOSTON! $team"
    val bg = if (event.isPlayerTeam) Color(0xFF1A2B00) else Color(0xFF1C1C1C)
    val border = if (event.isPlayerTeam) DordaVexColors.gold400.copy(alpha = 0.9f) else Color(0xFF909090).copy(alpha = 0.7f)
    val textColor = if (event.isPlayerTeam) DordaVexColors.gold400 else Color(0xFFC0C0C0)
    // The 400 ms wait outlasts the 380 ms exit.
    AnimatedVisibility(
        visible = visible.value,
        modifier = Modifier.offset(y = (-110).dp),
        enter = fadeIn(tween(200)) + scaleIn(
            animationSpec = spring(dampingRatio = 0.38f, stiffness = 440f),
            initialScale = 0.55f,
        ),
        exit = fadeOut(tween(380)) + scaleOut(tween(380), targetScale = 1.16f),
    ) {
        BadgeBox(
            bg = bg,
            border = border,
            modifier = Modifier.graphicsLayer {
                scaleX = scale.value
                scaleY = scale.value
            },
        ) {
            Text(text, color = textColor, fontWeight = FontWeight.Black, style = DordaVexType.headlineMedium)
        }
    }
}

// MARK: - Graded Badges

@Composable
private fun BidGradedBadge(
    event: GameEffectEvent.BidGraded,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit
) {
    var visible by remember { mutableStateOf(false) }
    val scale = remember { Animatable(0.72f) }
    // Only GREAT counts as bold; every other grade shares the blue styling and the BidLock sound.
    val isBold = event.grade == MomentumEvaluator.PlayGrade.GREAT

    LaunchedEffect(event.id) {
        // A GREAT bid reuses the Boston sound.
        soundPlayer.play(if (isBold) GameSound.Boston else GameSound.BidLock)
        visible = true
        scale.animateTo(1.10f, spring(dampingRatio = 0.45f, stiffness = 540f))
        scale.animateTo(1.0f, tween(90))
        // After the pop, 1000 + 300 ms pass before onConsumed.
        delay(1000)
        visible = false
        delay(300)
        onConsumed()
    }

    if (!config.visualEffectsEnabled) return

    val bg = Color(if (isBold) 0xFF0E3320 else 0xFF10203D)
    val border = (if (isBold) DordaVexColors.made else DordaVexColors.blue300).copy(alpha = 0.8f)
    val textColor = if (isBold) DordaVexColors.made else DordaVexColors.blue300

    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(tween(160)) + scaleIn(spring(dampingRatio = 0.45f, stiffness = 540f), initialScale = 0.72f),
        exit = fadeOut(tween(280)) + scaleOut(tween(280), targetScale = 1.08f)
    ) {
        BadgeBox(
            modifier = Modifier.graphicsLayer { scaleX = scale.value; scaleY = scale.value },
            bg = bg,
            border = border
        ) {
            // event.label supplies the whole text; the grade only picks the colours and the sound.
            Text(text = event.label, color = textColor, fontWeight = FontWeight.Black, style = DordaVexType.titleMedium)
        }
    }
}

// Badge container: paints a rounded background and border, pads its content,
// and centres the content in a row.
@Composable
private fun BadgeBox(
    modifier: Modifier = Modifier,
    bg: Color,
    border: Color,
    content: @Composable () -> Unit,
) {
    // Order matters: the caller's modifier comes first, so its padding sits outside the painted
    // badge; the shadow is drawn under the fill; and padding comes last, so the content is inset
    // inside the background and the border, which share one corner shape.
    Row(
        modifier = modifier
            .shadow(20.dp, RoundedCornerShape(DordaVexRadius.hero))
            .background(bg, RoundedCornerShape(DordaVexRadius.hero))
            .border(
                1.5.dp,
                border,
                RoundedCornerShape(DordaVexRadius.hero),
            )
            .padding(horizontal = 20.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) { content() }
}

/**
 * The grade drives the sound, pop size, shake and colour. Only GREAT is styled green; GOOD,
 * MISTAKE and BLUNDER all use the set colours, so a GOOD play plays CardPlace, pops to 1.08 and
 * shows in red.
 */
@Composable
private fun PlayGradedBadge(event: GameEffectEvent.PlayGraded, config: GameEffectConfig, soundPlayer: GameSoundPlayer, onConsumed: () -> Unit) {
    var visible by remember { mutableStateOf(false) }
    val scale = remember { Animatable(0.72f) }
    val shakeX = remember { Animatable(0f) }

    val grade = event.grade
    val isGreat = grade == MomentumEvaluator.PlayGrade.GREAT

    LaunchedEffect(event.id) {
        // This when has no else, so it lists all four PlayGrade values, and any new grade needs a
        // sound here before the code compiles.
        val sound = when (grade) {
            MomentumEvaluator.PlayGrade.GREAT -> GameSound.Boston
            MomentumEvaluator.PlayGrade.GOOD -> GameSound.CardPlace
            MomentumEvaluator.PlayGrade.MISTAKE -> GameSound.BagWarning
            MomentumEvaluator.PlayGrade.BLUNDER -> GameSound.BagPenalty
        }
        soundPlayer.play(sound)

        // Entry + punch scale
        visible = true
        // GREAT pops to 1.12; every other grade pops to 1.08.
        val targetScale = if (isGreat) 1.12f else 1.08f
        scale.animateTo(targetScale, spring(dampingRatio = 0.45f, stiffness = 560f))
        scale.animateTo(1f, tween(80))

        // Blunder gets a subtle shake
        if (grade == MomentumEvaluator.PlayGrade.BLUNDER && !config.reducedMotion) {
            shakeX.animateTo(7f, tween(38))
            shakeX.animateTo(-6f, tween(38))
            shakeX.animateTo(3f, tween(38))
            shakeX.animateTo(0f, tween(48))
        }

        // A blunder with motion allowed waits 80 + 162 + 900 + 300 ms after the spring; other
        // grades skip the 162 ms shake.
        delay(900L)
        visible = false
        delay(300L)
        onConsumed()
    }

    if (!config.visualEffectsEnabled) return

    // A two-way choice: GREAT against every other grade through else.
    val bg = when (grade) {
        MomentumEvaluator.PlayGrade.GREAT -> Color(0xFF0E3320)
        else -> Color(0xFF3D1212)
    }
    val border = when (grade) {
        MomentumEvaluator.PlayGrade.GREAT -> DordaVexColors.made.copy(alpha = 0.80f)
        else -> DordaVexColors.set.copy(alpha = 0.80f)
    }
    val textColor = when (grade) {
        MomentumEvaluator.PlayGrade.GREAT -> DordaVexColors.made
        else -> DordaVexColors.set
    }

    // Placed 70 dp below centre, between HumanTurnBadge's 80 dp and NilResultBadge's 44 dp.
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.offset(y = 70.dp),
        enter = fadeIn(tween(160)) +
            scaleIn(
                animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f),
                initialScale = 0.72f
            ),
        exit = fadeOut(tween(280)) +
            scaleOut(tween(280), targetScale = 1.10f)
    ) {
        BadgeBox(
            modifier = Modifier
                .offset { IntOffset(shakeX.value.toInt(), 0) }
                .graphicsLayer {
                    scaleX = scale.value
                    scaleY = scale.value
                },
            bg = bg,
            border = border
        ) {
            Text(
                text = event.label,
                color = textColor,
                fontWeight = FontWeight.Black,
                style = DordaVexType.titleMedium
            )
        }
    }
}

/**
 * Holds composable lambdas for badge contents. They are vals on an object, so each is created once
 * and every caller shares the same lambda instance.
 */
@Suppress("all")
internal object EffectBadgeContents {
  /**
   * Two Texts with no container of their own; the caller, here BadgeBox's Row, places the spade
   * beside the word.
   */
  val cutLabel: @Composable () -> Unit = @Composable {
      Text(
        text = """♠""",
        color = Color(0xFFCB94FF),
        fontSize = 18.sp,
      )
      Text(
        text = " CUT!",
        color = Color(0xFFEEDEFF),
        fontWeight = FontWeight.Black,
        style = DordaVexType.titleMedium,
      )
  }

  /**
   * Same layout as cutLabel, with a double spade and lighter colours.
   */
  val overcutLabel: @Composable () -> Unit = @Composable {
      Text(
        text = """♠♠""",
        color = Color(0xFFE0B2FF),
        fontSize = 18.sp,
      )
      Text(
        text = " OVERCUT!",
        color = Color(0xFFF5E8FF),
        fontWeight = FontWeight.Black,
        style = DordaVexType.titleMedium,
      )
  }

  /**
   * labelLarge text in blue300, the same colour the border of yourTurnBadge uses at 0.7 alpha.
   */
  val yourTurnLabel: @Composable () -> Unit = @Composable {
      Text(
        text = """♠ YOUR TURN""",
        color = DordaVexColors.blue300,
        fontWeight = FontWeight.Black,
        style = DordaVexType.labelLarge,
      )
  }

  /**
   * Typed with an AnimatedVisibilityScope receiver so it matches AnimatedVisibility's content
   * parameter. It can call the private BadgeBox because both are declared in this file.
   */
  val yourTurnBadge: @Composable AnimatedVisibilityScope.() -> Unit = @Composable {
      BadgeBox(border = DordaVexColors.blue300.copy(alpha = 0.7f),bg = Color(0xFF102A58),content = yourTurnLabel)
  }

  val sloughLabel: @Composable () -> Unit = @Composable {
      Text(
        text = "SLOUGH",
        color = DordaVexColors.fg2,
        fontWeight = FontWeight.Black,
        style = DordaVexType.labelLarge,
      )
  }

  /**
   * Same pattern as yourTurnBadge for the slough label, in a muted frame with the fg2 border at
   * 0.35 alpha.
   */
  val sloughBadge: @Composable AnimatedVisibilityScope.() -> Unit = @Composable {
      BadgeBox(border = DordaVexColors.fg2.copy(alpha = 0.35f),bg = Color(0xFF14202E),content = sloughLabel)
  }
}
