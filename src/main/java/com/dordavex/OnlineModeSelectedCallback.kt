/*
 * No-argument function object forwarding each invocation to the game view model's
 * onOnlineModeSelected.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel

private class OnlineModeSelectedCallback(private val viewModel: GameViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onOnlineModeSelected()
    }
}
