/*
 * Function object passing each GameSettings it receives unchanged to the game view model's
 * updatePendingSettings.
 */
package com.dordavex

import com.dordavex.engine.GameSettings
import com.dordavex.viewmodel.GameViewModel

private class UpdatePendingSettingsCallback(private val viewModel: GameViewModel) :
    (GameSettings) -> Unit {
    override fun invoke(settings: GameSettings) {
        viewModel.updatePendingSettings(settings)
    }
}
