/*
 * Function object passing the given Boolean straight to the game view model's
 * selectThemeMusicEnabled.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel

private class SelectThemeMusicEnabledCallback(private val viewModel: GameViewModel) :
    (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.selectThemeMusicEnabled(enabled)
    }
}
