/*
 * Adapts a GameViewModel into a zero-argument function whose invocation calls clearMessage on it
 * and yields no value.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class ClearMessageReference(receiver: Any) :
    FunctionReferenceImpl(0, receiver, GameViewModel::class.java, "clearMessage", "clearMessage()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as GameViewModel).clearMessage()
    }
}
