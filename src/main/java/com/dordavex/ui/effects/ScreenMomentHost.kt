package com.dordavex.ui.effects

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordavex.engine.Seat
import com.dordavex.engine.Team
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexType
import com.dordavex.ui.gamekit.seatDisplayName
import com.dordavex.ui.marketplace.AnimationCatalog
import com.dordavex.wallet.AnimationSlot
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.delay

// Full-screen moments: which candidate is shown, how long it holds the table, and the overlay
// that plays it over the table.

/** The first candidate wins, so the order in which callers append candidates sets priority. */
fun List<ScreenMomentTrigger>.resolveScreenMoment(): ScreenMomentTrigger? = firstOrNull()

/**
 * How long a moment holds the table, in ms. Confetti lasts as long as its burst and Boston as
 * long as its badge; reduced motion scales every moment by 0.6, as ConfettiOverlay does.
 */
fun ScreenMomentTrigger.durationMsFor(reducedMotion: Boolean): Long {
    val full = when (this) {
        is ScreenMomentTrigger.Confetti -> confettiDurationMs(style)
        is ScreenMomentTrigger.Boston -> 2_200L
        is ScreenMomentTrigger.Vignette -> 900L
        else -> 1_400L
    }
    return if (reducedMotion) (full * 0.6f).toLong() else full
}

fun isBostonMoment(moment: ScreenMomentTrigger?): Boolean = moment is ScreenMomentTrigger.Boston

fun isVictoryConfetti(moment: ScreenMomentTrigger?): Boolean =
    (moment as? ScreenMomentTrigger.Confetti)?.style == ConfettiStyle.Victory

/** Only the shatter burst of a set contract shakes the table. */
fun shouldTriggerShatterShake(moment: ScreenMomentTrigger?): Boolean =
    (moment as? ScreenMomentTrigger.Confetti)?.style == ConfettiStyle.Shatter

/**
 * Plays [trigger] once per id for its [durationMsFor]. The equipped Victory and Boston skins
 * theme the victory rain and the Boston sweep; none equipped keeps the defaults.
 */
@Composable
fun ScreenMomentHost(
    trigger: ScreenMomentTrigger?,
    config: GameEffectConfig,
    modifier: Modifier = Modifier,
    equippedAnimationSkins: Map<AnimationSlot, String> = emptyMap(),
) {
    if (!config.visualEffectsEnabled) return
    val victory = AnimationCatalog.byId(equippedAnimationSkins[AnimationSlot.VICTORY_CELEBRATION])
    val boston = AnimationCatalog.byId(equippedAnimationSkins[AnimationSlot.BOSTON_SWEEP])
    val bostonSkin = boston?.let {
        // Rays, ring, then beam, in the order the catalog lists a sweep's colors.
        val beam = it.colors[2]
        BostonSkin(
            beamColors = listOf(Color.Transparent, beam.copy(alpha = 0.27f), beam.copy(alpha = 0.87f), beam.copy(alpha = 0.27f), Color.Transparent),
            rayColor = it.colors[0],
            ringColor = it.colors[1],
        )
    } ?: BostonSkin.Default

    ConfettiOverlay(
        trigger = (trigger as? ScreenMomentTrigger.Confetti)?.let { ConfettiTrigger(it.id, it.style) },
        config = config,
        modifier = modifier,
        victorySkin = victory?.let { ConfettiSkin(colors = it.colors, glyphs = it.glyphs) },
    )

    var shown by remember { mutableStateOf<ScreenMomentTrigger?>(null) }
    var visible by remember { mutableStateOf(false) }
    LaunchedEffect(trigger?.id) {
        val moment = trigger ?: return@LaunchedEffect
        shown = moment
        visible = true
        delay(moment.durationMsFor(config.reducedMotion))
        visible = false
    }
    val moment = shown ?: return

    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(tween(160)),
        exit = fadeOut(tween(280)),
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            when (moment) {
                is ScreenMomentTrigger.Vignette -> {
                    val edge = if (moment.tone == VignetteTone.BagPenalty) DordaVexColors.set else DordaVexColors.warning
                    Box(Modifier.fillMaxSize().background(Brush.radialGradient(listOf(Color.Transparent, edge.copy(alpha = 0.55f)))))
                }
                // The burst itself is drawn by ConfettiOverlay above.
                is ScreenMomentTrigger.Confetti -> Unit
                is ScreenMomentTrigger.Boston -> {
                    BostonSweep(bostonSkin)
                    MomentBanner("BOSTON!", if (moment.isPlayerTeam) "Your team took all 13 tricks" else "All 13 tricks", DordaVexColors.gold400)
                }
                is ScreenMomentTrigger.LeadFlip -> MomentBanner(
                    "LEAD CHANGE",
                    "${if (moment.newLeader == Team.NORTH_SOUTH) "N/S" else "E/W"} take the lead",
                    DordaVexColors.blue300,
                )
                is ScreenMomentTrigger.SpadesBroken -> MomentBanner("SPADES BROKEN", "by ${seatLabel(moment.brokenBy)}", DordaVexColors.fg1)
                is ScreenMomentTrigger.NilCrushed -> MomentBanner("NIL CRUSHED", "${seatLabel(moment.seat)}'s nil is broken", DordaVexColors.set)
                is ScreenMomentTrigger.Posterized -> MomentBanner(
                    "POSTERIZED",
                    "${seatLabel(moment.cutter)} over ${seatLabel(moment.beatenSeat)}'s K♠",
                    DordaVexColors.gold400,
                )
                is ScreenMomentTrigger.BuzzerBeater -> MomentBanner("BUZZER BEATER", "${seatLabel(moment.winner)} takes the last trick", DordaVexColors.made)
                is ScreenMomentTrigger.CheapTrick -> MomentBanner(
                    "CHEAP TRICK",
                    "${seatLabel(moment.winner)} wins with the ${moment.card.id}",
                    DordaVexColors.made,
                )
            }
        }
    }
}

// South is the human seat at the local table, North the partner.
private fun seatLabel(seat: Seat): String = seatDisplayName(seat, Seat.SOUTH, Seat.NORTH)

@Composable
private fun MomentBanner(title: String, detail: String, color: Color) {
    Column(
        modifier = Modifier.background(Color(0xCC061226)).padding(horizontal = 24.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, color = color, fontWeight = FontWeight.Black, style = DordaVexType.display)
        Text(detail, color = DordaVexColors.fg1, fontWeight = FontWeight.Bold, style = DordaVexType.titleMedium)
    }
}

// The Boston sweep: a vertical beam through the centre, twelve rays and a ring.
@Composable
private fun BostonSweep(skin: BostonSkin) {
    Canvas(Modifier.fillMaxSize()) {
        drawRect(Brush.horizontalGradient(skin.beamColors))
        val radius = size.minDimension / 4f
        repeat(12) { i ->
            val angle = i * (2f * PI.toFloat() / 12f)
            drawLine(
                color = skin.rayColor.copy(alpha = 0.6f),
                start = center,
                end = center + Offset(cos(angle), sin(angle)) * (radius * 2f),
                strokeWidth = 3.dp.toPx(),
            )
        }
        drawCircle(skin.ringColor, radius = radius, style = Stroke(width = 4.dp.toPx()))
    }
}
