/*
 * Binds selectAvatar on a GameViewModel as a one-argument function; the avatarId from invoke, null
 * included, is passed through unchanged.
 */
package com.dordavex

import com.dordavex.viewmodel.GameViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class SelectAvatarReference(receiver: Any) :
    FunctionReferenceImpl(1, receiver, GameViewModel::class.java, "selectAvatar", "selectAvatar(Ljava/lang/String;)V", 0),
    Function1<String?, Any?> {
    override fun invoke(avatarId: String?) {
        (receiver as GameViewModel).selectAvatar(avatarId)
    }
}
