/*
 * Ties one music controller to the composition, feeding it a fixed list of raw tracks. Playback
 * follows both the enabled flag and the lifecycle: resume reapplies the flag, pause pauses, and
 * destroy or leaving composition releases the player.
 */
package com.dordavex.ui.effects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dordavex.R

/**
 * Applied to both channels on MediaPlayer's 0 to 1 scale, so the music plays at 4% of full volume.
 */
internal const val ThemeMusicMaxVolume = 0.04f

@Composable
fun ThemeMusicHost(enabled: Boolean) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on the application context, so recompositions reuse one controller and its current
    // player.
    val controller = remember(context.applicationContext) {
        ThemeMusicController(
            context = context.applicationContext,
            tracks = listOf(
                R.raw.theme_parismigos_future,
                R.raw.theme_808_trap_superbass,
                R.raw.theme_brinks,
                R.raw.theme_endurance,
                R.raw.theme_contract_future_youngthug,
                R.raw.theme_backbreaker,
                R.raw.theme_hook_run_it_up,
                R.raw.theme_shake_dat,
                R.raw.theme_on_the_low,
                R.raw.theme_supoha_freestyle,
                R.raw.theme_mafia,
                R.raw.theme_trap_soul,
                R.raw.theme_teenage_fever_alt,
                R.raw.theme_teenage_fever,
                R.raw.theme_born_for_this
            )
        )
    }

    // A change to enabled first runs onDispose, releasing the player, so turning music back on
    // starts a newly picked track.
    DisposableEffect(controller, enabled, lifecycleOwner) {
        controller.setEnabled(enabled)

        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> controller.setEnabled(enabled)
                Lifecycle.Event.ON_PAUSE -> controller.pauseForLifecycle()
                Lifecycle.Event.ON_DESTROY -> controller.release()
                else -> Unit
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            controller.release()
        }
    }
}
