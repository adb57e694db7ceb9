/*
 * Function object passing each PlayClockDuration it receives unchanged to the game view model's
 * selectPlayClockDuration.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel
import com.dordavex.viewmodel.PlayClockDuration

private class SelectPlayClockDurationCallback(private val viewModel: GameViewModel) :
    (PlayClockDuration) -> Unit {
    override fun invoke(duration: PlayClockDuration) {
        viewModel.selectPlayClockDuration(duration)
    }
}
