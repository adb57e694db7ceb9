package com.dordavex.ui.effects

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordavex.engine.Seat
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexType
import kotlinx.coroutines.delay

// Plays the dealer-pass sound, shows a short badge naming the next dealer,
// then reports the effect as consumed.
@Composable
private fun DealerPassedBadge(
    event: GameEffectEvent.DealerPassed,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit,
) {
    var visible by remember { mutableStateOf(false) }
    // Keyed on event.id, so a new event restarts the sequence, while recomposition with the same
    // id does not replay the sound.
    LaunchedEffect(event.id) {
        soundPlayer.play(GameSound.DealerPass)
        visible = true
        delay(900)
        visible = false
        // Waits 280 ms so the 260 ms fade-out finishes before the effect is reported consumed.
        delay(280)
        onConsumed()
    }

    // Returning after the LaunchedEffect keeps the sound and onConsumed running with visuals off,
    // so events are still consumed on the same timing.
    if (!config.visualEffectsEnabled) return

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
    var visible by remember { mutableStateOf(false) }
    LaunchedEffect(event.id) {
        // Total time is revealDelayMs + 900 + 280; for example, a 400 ms delay reaches onConsumed
        // at about 1580 ms.
        delay(event.revealDelayMs)
        soundPlayer.play(GameSound.BidReveal)
        visible = true
        delay(900)
        visible = false
        delay(280)
        onConsumed()
    }

    if (!config.visualEffectsEnabled) return

    // A bid of 0 reads "NIL", not "BID 0".
    val bidText = if (event.bid == 0) "NIL" else "BID ${event.bid}"
    val label = "${seatName(event.seat)}: $bidText"
    // The partner's bids share the human's blue styling.
    val isAlly = event.isHuman || event.isPartner
    val bg = Color(if (isAlly) 0xFF0D2550 else 0xFF3D2000)
    val border = (if (isAlly) DordaVexColors.blue300 else DordaVexColors.warning).copy(alpha = 0.7f)
    val textColor = if (isAlly) DordaVexColors.blue300 else DordaVexColors.warning
    // This when has no else branch, so a new Seat value fails to compile until it gets an offset.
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
