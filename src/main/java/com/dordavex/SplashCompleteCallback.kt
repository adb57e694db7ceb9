/*
 * No-argument function object that calls onSplashComplete on the game view model.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel

private class SplashCompleteCallback(private val viewModel: GameViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onSplashComplete()
    }
}
