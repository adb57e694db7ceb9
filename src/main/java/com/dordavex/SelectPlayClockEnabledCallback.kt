/*
 * Function object passing the given Boolean straight to the game view model's
 * selectPlayClockEnabled.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel

private class SelectPlayClockEnabledCallback(private val viewModel: GameViewModel) :
    (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.selectPlayClockEnabled(enabled)
    }
}
