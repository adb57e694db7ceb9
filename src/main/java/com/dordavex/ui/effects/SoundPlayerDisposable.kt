package com.dordavex.ui.effects

import androidx.compose.runtime.DisposableEffectResult

/**
 * [DisposableEffectResult] that releases [GameSoundPlayer] resources
 * when the game effects host leaves the composition.
 */
internal class SoundPlayerDisposable(
    private val soundPlayer: GameSoundPlayer
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change.
     */
    override fun dispose() { soundPlayer.release() }
}
