package com.dordavex.ui.effects

import androidx.compose.runtime.DisposableEffectResult

/**
 * Releases the player's SoundPool when the effect is disposed.
 */
class SoundPlayerDisposable(private val soundPlayer: GameSoundPlayer) : DisposableEffectResult {
    override fun dispose() {
        soundPlayer.release()
    }
}
