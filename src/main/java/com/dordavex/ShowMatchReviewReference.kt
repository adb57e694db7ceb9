/*
 * Adapts a GameViewModel into a zero-argument function; each invoke casts the receiver and calls
 * showMatchReview on it.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class ShowMatchReviewReference(receiver: Any) :
    FunctionReferenceImpl(0, receiver, GameViewModel::class.java, "showMatchReview", "showMatchReview()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as GameViewModel).showMatchReview()
    }
}
