/*
 * Binds onMarketplaceBack on a GameViewModel as a zero-argument function; invoking it casts the
 * receiver and forwards the call.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class MarketplaceBackReference(receiver: Any) :
    FunctionReferenceImpl(0, receiver, GameViewModel::class.java, "onMarketplaceBack", "onMarketplaceBack()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as GameViewModel).onMarketplaceBack()
    }
}
