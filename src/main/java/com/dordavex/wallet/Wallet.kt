package com.dordavex.wallet

/**
 * A user's points and cosmetics.
 */
data class Wallet(
    val points: Int = 0,
    val lifetimePointsEarned: Int = 0,
    val ownedItemIds: Set<String> = emptySet(),
    val equippedAvatarId: String? = null,
    val equippedAnimationSkins: Map<AnimationSlot, String> = emptyMap(),
)

/** Ids of the starter avatars. */
val StarterAvatarIds = setOf(
    "avatar_spade",
    "avatar_crown",
    "avatar_ace",
)
