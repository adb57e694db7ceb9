/*
 * No-argument function object that calls onSetupBack on the game view model.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel

private class SetupBackCallback(private val viewModel: GameViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onSetupBack()
    }
}
