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
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexType
import kotlinx.coroutines.delay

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
    var visible by remember { mutableStateOf(false) }
    // Keyed on eventId, so a new event cancels the running sequence and restarts it; the cancelled
    // run never calls onConsumed.
    LaunchedEffect(eventId) {
        soundPlayer.play(GameSound.BagWarning)
        visible = true
        delay(1_200)
        visible = false
        // Waits out the 280 ms fadeOut so the badge is gone before the event is reported consumed.
        delay(300)
        onConsumed()
    }
    // The effect above starts before this check, so the sound still plays and onConsumed still
    // fires when visual effects are off; only the badge is skipped.
    if (!config.visualEffectsEnabled) return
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
            Text(
                "⚠ BAG WARNING  $teamLabel $bags/10",
                color = DordaVexColors.warning,
                fontWeight = FontWeight.Black,
                style = DordaVexType.labelLarge,
            )
        }
    }
}
