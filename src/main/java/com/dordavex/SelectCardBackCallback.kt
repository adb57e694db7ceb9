/*
 * Function object passing each chosen card back option unchanged to the game view model's
 * selectCardBack.
 */
package com.dordavex

import com.dordavex.ui.theme.CardBackOption
import com.dordavex.viewmodel.GameViewModel

private class SelectCardBackCallback(private val viewModel: GameViewModel) :
    (CardBackOption) -> Unit {
    override fun invoke(option: CardBackOption) {
        viewModel.selectCardBack(option)
    }
}
