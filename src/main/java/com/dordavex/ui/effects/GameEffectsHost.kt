package com.dordavex.ui.effects

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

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
    // Only a change of the sound flag builds a new player.
    val soundPlayer = remember(config.soundEffectsEnabled) {
        GameSoundPlayer(context, config.soundEffectsEnabled)
    }

    // Keyed on the player, so a player replaced after the sound flag changes is released, as is
    // the last one on leaving composition.
    DisposableEffect(soundPlayer) {
        onDispose {
            soundPlayer.release()
        }
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // Keying by id keeps each effect's state with its event when other events leave the list.
        events.forEach { event ->
            key(event.id) {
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
