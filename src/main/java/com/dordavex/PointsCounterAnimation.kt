/*
 * Suspend function object that animates the held Animatable toward the points in the current UI
 * state, and ignores its scope argument.
 */
package com.dordavex

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.State
import com.dordavex.viewmodel.GameUiState
import kotlinx.coroutines.CoroutineScope

// Roll the points counter to wallet.points over 700 ms.
private class PointsCounterAnimation(
    private val animatedPoints: Animatable<Float, AnimationVector1D>,
    private val ui: State<GameUiState>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The target is read once per call, so a points change made while the animation runs is
        // only reached by a new invocation.
        animatedPoints.animateTo(
            ui.value.wallet.points.toFloat(),
            animationSpec = tween(durationMillis = 700)
        )
    }
}
