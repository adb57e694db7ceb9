/*
 * Turns a GameViewModel into a zero-argument function that runs dismissMatchReview; the stored
 * receiver is cast on every call.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class DismissMatchReviewReference(receiver: Any) :
    FunctionReferenceImpl(0, receiver, GameViewModel::class.java, "dismissMatchReview", "dismissMatchReview()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as GameViewModel).dismissMatchReview()
    }
}
