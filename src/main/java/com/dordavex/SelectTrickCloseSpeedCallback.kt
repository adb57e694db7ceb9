/*
 * Function object passing each TrickCloseSpeed it receives unchanged to the game view model's
 * selectTrickCloseSpeed.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel
import com.dordavex.viewmodel.TrickCloseSpeed

private class SelectTrickCloseSpeedCallback(private val viewModel: GameViewModel) :
    (TrickCloseSpeed) -> Unit {
    override fun invoke(speed: TrickCloseSpeed) {
        viewModel.selectTrickCloseSpeed(speed)
    }
}
