/*
 * Adapts a GameViewModel into a zero-argument function whose call runs cancelRematchRequest on it;
 * the receiver must be a GameViewModel.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class CancelRematchRequestReference(receiver: Any) :
    FunctionReferenceImpl(0, receiver, GameViewModel::class.java, "cancelRematchRequest", "cancelRematchRequest()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as GameViewModel).cancelRematchRequest()
    }
}
