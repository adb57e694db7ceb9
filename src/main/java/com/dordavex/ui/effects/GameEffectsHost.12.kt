package com.dordavex.ui.effects

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.offset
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
import com.dordavex.engine.Suit
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexType
import kotlinx.coroutines.delay

@Composable
private fun BidRevealBadge(event: GameEffectEvent.PlayerBid, config: GameEffectConfig, soundPlayer: GameSoundPlayer, onConsumed: () -> Unit) {
    var visible by remember { mutableStateOf(false) }
    // Keyed on event.id so a new event restarts the timeline. This sits before the early return,
    // so onConsumed still fires after about 1.5 s when visual effects are off.
    LaunchedEffect(event.id) {
        if (config.animationsEnabled) soundPlayer.play(GameSound.BidReveal)
        visible = true
        delay(1_250L)
        visible = false
        // 250 ms matches the 250 ms fadeOut, so the exit finishes before the event is consumed.
        delay(250L)
        onConsumed()
    }
    if (!config.visualEffectsEnabled) return
    // A bid id of 0 gets the grey palette; every other bid uses the teal one.
    val (bg, border, textColor) = if (event.bidId == 0)
        Triple(Color(0xFF455A64), Color(0xFF455A6455.toInt()).copy(alpha=.7f), Color(0xFFB0BEC5))
    else
        Triple(Color(0xFF00BFA5), Color(0xFF69F0AE).copy(alpha=.8f), Color(0xFFEBFFF8))
    val label = event.text
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.offset(y = 30.dp),
        enter = fadeIn(tween(100)) + scaleIn(initialScale = .3f, animationSpec = spring(Spring.DampingRatioMediumBouncy, Spring.StiffnessMedium)),
        exit = fadeOut(tween(250)) + slideOutVertically { it/3 } + scaleOut(targetScale = .5f, animationSpec = tween(200)),
    ) {
        BadgeBox(bg = bg, border = border) {
            androidx.compose.material3.Text(label, color = textColor, fontWeight = FontWeight.Black, style = DordaVexType.labelLarge)
        }
    }
}
@Composable
private fun LeadSuitBadge(event: GameEffectEvent.LeadSuitEstablished, config: GameEffectConfig, soundPlayer: GameSoundPlayer, onConsumed: () -> Unit) {
    var visible by remember { mutableStateOf(false) }
    // Unlike the bid badge, this sound plays regardless of animationsEnabled. The event is
    // consumed after 650 + 240 = 890 ms, even with visuals off.
    LaunchedEffect(event.id) {
        soundPlayer.play(GameSound.LeadSuit)
        visible = true
        delay(650L)
        visible = false
        // 240 ms covers the 200 ms fadeOut.
        delay(240L)
        onConsumed()
    }
    if (!config.visualEffectsEnabled) return
    // Exhaustive over Suit; hearts and diamonds share one palette.
    val (bg, border, textColor) = when (event.suit) {
        Suit.SPADES -> Triple(Color(0xFF1A0C40), Color(0xFF7B5CCC).copy(alpha=.8f), Color(0xFFB8A0FF))
        Suit.HEARTS,Suit.DIAMONDS -> Triple(Color(0xFF3D0D0D), DordaVexColors.set.copy(alpha=.7f), DordaVexColors.set)
        Suit.CLUBS -> Triple(Color(0xFF0A2010), Color(0xFF4A9060).copy(alpha=.7f), Color(0xFF70C090))
    }
    // Offset 30 dp up, the opposite side from the bid badge's 30 dp down.
    AnimatedVisibility(visible = visible, modifier = Modifier.offset(y = (-30).dp), enter = fadeIn(tween(100)), exit = fadeOut(tween(200))) {
        BadgeBox(bg = bg, border = border) {
            androidx.compose.material3.Text("LED ${event.suit.symbol}", color = textColor, fontWeight = FontWeight.Black, style = DordaVexType.labelLarge)
        }
    }
}
