/*
 * Binds holdForMoment on a GameViewModel as a one-argument function; the Long given to invoke goes
 * through unchanged as durationMs.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class HoldForMomentReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, GameViewModel::class.java, "holdForMoment", "holdForMoment(J)V", 0),
    Function1<Long, Any?> {
    override fun invoke(durationMs: Long) {
        (receiver as GameViewModel).holdForMoment(durationMs)
    }
}
