/*
 * Function object passing each SpadesThemeOption it receives unchanged to the game view model's
 * selectTheme.
 */
package com.dordavex

import com.dordavex.ui.theme.SpadesThemeOption
import com.dordavex.viewmodel.GameViewModel

private class SelectThemeCallback(private val viewModel: GameViewModel) :
    (SpadesThemeOption) -> Unit {
    override fun invoke(option: SpadesThemeOption) {
        viewModel.selectTheme(option)
    }
}
