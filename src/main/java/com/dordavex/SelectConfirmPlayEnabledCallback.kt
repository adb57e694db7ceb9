/*
 * Function object passing the given Boolean straight to the game view model's
 * selectConfirmPlayEnabled.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel

private class SelectConfirmPlayEnabledCallback(private val viewModel: GameViewModel) :
    (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.selectConfirmPlayEnabled(enabled)
    }
}
