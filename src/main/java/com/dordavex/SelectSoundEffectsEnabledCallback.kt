/*
 * Function object passing the given Boolean straight to the game view model's
 * selectSoundEffectsEnabled.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel

private class SelectSoundEffectsEnabledCallback(private val viewModel: GameViewModel) :
    (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.selectSoundEffectsEnabled(enabled)
    }
}
