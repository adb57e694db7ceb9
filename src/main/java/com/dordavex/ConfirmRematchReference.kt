/*
 * Binds confirmRematch on a GameViewModel as a no-argument function; each invoke casts the stored
 * receiver and makes that call.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class ConfirmRematchReference(receiver: Any) :
    FunctionReferenceImpl(0, receiver, GameViewModel::class.java, "confirmRematch", "confirmRematch()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as GameViewModel).confirmRematch()
    }
}
