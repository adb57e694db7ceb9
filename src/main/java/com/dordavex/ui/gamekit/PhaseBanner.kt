/*
 * Renders a game-phase banner: an uppercase label drawn over a header drawable, with an optional
 * opacity pulse. The phase-based overload turns a GamePhase into a tone, a display label and a
 * pulse flag, then delegates to the label-based overload. That overload picks the header drawable
 * from the tone through phaseBackground and paints it with pixelAssetBackground. The tone also
 * decides the text color: gold for GameOver, fg1 otherwise.
 */
package com.dordavex.ui.gamekit

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dordavex.R
import com.dordavex.engine.GamePhase

@Composable
fun PhaseBanner(
    label: String,
    modifier: Modifier = Modifier,
    tone: PhaseBannerTone = PhaseBannerTone.Info,
    pulse: Boolean = false,
) {
    val color = phaseColor(tone)
    val infinite = rememberInfiniteTransition(label = "phasePulse")
    // Opacity eases from 0.72 up to 1 over 900 ms and back again, so one full pulse takes 1800 ms;
    // it is used only when pulse is true.
    val pulseAlpha by infinite.animateFloat(
        initialValue = 0.72f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(900),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "phasePulseAlpha",
    )
    // Alpha comes before the background, so the pulse dims the image and the text together.
    // Padding comes after the background, so the image also covers the padded area.
    Row(
        modifier = modifier
            .sizeIn(minHeight = 52.dp)
            .alpha(if (pulse) pulseAlpha else 1f)
            .pixelAssetBackground(phaseBackground(tone))
            .padding(horizontal = DordaVexSpacing.xxl, vertical = DordaVexSpacing.sm),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label.uppercase(),
            color = if (tone == PhaseBannerTone.GameOver) DordaVexColors.gold400 else DordaVexColors.fg1,
            fontWeight = FontWeight.Black,
            style = DordaVexType.labelLarge,
        )
    }
}

@Composable
fun PhaseBanner(phase: GamePhase, modifier: Modifier = Modifier) {
    // Phases not listed here fall to Info, for example DEALING, BID_REVEAL, TURN_START,
    // TRICK_RESOLVING and ROUND_TRANSITION. Danger is never chosen here, so only the label-based
    // overload can produce it.
    val tone = when (phase) {
        GamePhase.TURN_TIMEOUT -> PhaseBannerTone.Warning
        GamePhase.HAND_RESULTS, GamePhase.HAND_SCORING -> PhaseBannerTone.Success
        GamePhase.PAUSED -> PhaseBannerTone.Paused
        GamePhase.GAME_OVER, GamePhase.MATCH_RESULTS -> PhaseBannerTone.GameOver
        GamePhase.RULES_INTERRUPT -> PhaseBannerTone.Warning
        GamePhase.CONFIRM_PLAY,
        GamePhase.BIDDING,
        GamePhase.PLAYING,
        -> PhaseBannerTone.Active
        else -> PhaseBannerTone.Info
    }
    // Only TURN_TIMEOUT and CONFIRM_PLAY pulse. For example, CONFIRM_PLAY gets the Active tone,
    // the blue header and a pulsing "CONFIRM PLAY" label.
    PhaseBanner(
        label = phase.label(),
        modifier = modifier,
        tone = tone,
        pulse = phase in setOf(GamePhase.TURN_TIMEOUT, GamePhase.CONFIRM_PLAY),
    )
}

/**
 * Has no else branch, so adding a GamePhase constant will not compile until it gets a label here.
 * Labels are uppercased before display.
 */
private fun GamePhase.label(): String = when (this) {
    GamePhase.DEALING -> "Dealing"
    GamePhase.BIDDING -> "Bidding"
    GamePhase.BID_REVEAL -> "Bids Locked"
    GamePhase.TEAM_BID_ANNOUNCE -> "Team Bid"
    GamePhase.PLAYING -> "Playing"
    GamePhase.TURN_START -> "Your Turn"
    GamePhase.CONFIRM_PLAY -> "Confirm Play"
    GamePhase.TURN_TIMEOUT -> "Turn Timeout"
    GamePhase.RULES_INTERRUPT -> "Rules"
    GamePhase.TRICK_RESOLVING -> "Trick"
    GamePhase.HAND_RESULTS -> "Round Complete"
    GamePhase.HAND_SCORING -> "Scoring"
    GamePhase.ROUND_TRANSITION -> "Next Round"
    GamePhase.GAME_OVER -> "Game Over"
    GamePhase.MATCH_RESULTS -> "Match Results"
    GamePhase.PAUSED -> "Paused"
}

private fun phaseColor(tone: PhaseBannerTone): Color = when (tone) {
    PhaseBannerTone.Info -> DordaVexColors.blue300
    PhaseBannerTone.Active -> DordaVexColors.blue500
    PhaseBannerTone.Warning -> DordaVexColors.warning
    PhaseBannerTone.Danger -> DordaVexColors.red500
    PhaseBannerTone.Success -> DordaVexColors.made
    PhaseBannerTone.Paused -> DordaVexColors.fg2
    PhaseBannerTone.GameOver -> DordaVexColors.gold400
}

/**
 * Warning and Paused share the orange header, and Info and Active share the blue one. This makes
 * tone pairs look alike even where phaseColor gives them different colors.
 */
private fun phaseBackground(tone: PhaseBannerTone): Int = when (tone) {
    PhaseBannerTone.Info,
    PhaseBannerTone.Active,
    -> R.drawable.ui_header_blue
    PhaseBannerTone.Warning,
    PhaseBannerTone.Paused,
    -> R.drawable.ui_header_orange
    PhaseBannerTone.Danger -> R.drawable.ui_header_red
    PhaseBannerTone.Success -> R.drawable.ui_header_green
    PhaseBannerTone.GameOver -> R.drawable.ui_header_gold
}
