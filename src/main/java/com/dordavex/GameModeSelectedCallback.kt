/*
 * No-argument function object forwarding each invocation to the game view model's
 * onGameModeSelected.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel

private class GameModeSelectedCallback(private val viewModel: GameViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onGameModeSelected()
    }
}
