/*
 * Binds onDealSequenceFinished on a GameViewModel as a one-argument function; the Int passed to
 * invoke is forwarded unchanged as handNumber.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class DealSequenceFinishedReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, GameViewModel::class.java, "onDealSequenceFinished", "onDealSequenceFinished(I)V", 0),
    Function1<Int, Any?> {
    override fun invoke(handNumber: Int) {
        (receiver as GameViewModel).onDealSequenceFinished(handNumber)
    }
}
