package com.dordavex

import com.dordavex.viewmodel.GameViewModel
import com.dordavex.wallet.AnimationSlot
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 2 matches the signature's AnimationSlot then String; invoke keeps that order, and skinId may
 * be null.
 */
private class EquipAnimationSkinReference(receiver: Any) :
    FunctionReferenceImpl(
        2,
        receiver,
        GameViewModel::class.java,
        "equipAnimationSkin",
        "equipAnimationSkin(Lcom/dordavex/wallet/AnimationSlot;Ljava/lang/String;)V",
        0
    ),
    Function2<AnimationSlot, String?, Any?> {
    override fun invoke(slot: AnimationSlot, skinId: String?) {
        (receiver as GameViewModel).equipAnimationSkin(slot, skinId)
    }
}
