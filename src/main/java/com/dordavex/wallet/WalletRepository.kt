package com.dordavex.wallet

import com.google.firebase.firestore.DocumentSnapshot

/**
 * Missing fields fall back to the Wallet defaults. Non-string entries in ownedItemIds are dropped,
 * and repeated ids collapse into one set entry.
 */
internal fun DocumentSnapshot.toWallet(): Wallet =
    Wallet(
        points = getLong("points")?.toInt() ?: 0,
        lifetimePointsEarned = getLong("lifetimePointsEarned")?.toInt() ?: 0,
        ownedItemIds = (get("ownedItemIds") as? List<*>)
            ?.filterIsInstance<String>()
            ?.toSet()
            ?: emptySet(),
        equippedAvatarId = getString("equippedAvatarId"),
        // Entries with an unknown slot or a non-string skin id are skipped.
        equippedAnimationSkins = (get("equippedAnimationSkins") as? Map<*, *> ?: emptyMap<Any, Any>())
            .mapNotNull { (key, value) ->
                val slot = (key as? String)?.let(AnimationSlot::fromWireName) ?: return@mapNotNull null
                val skinId = value as? String ?: return@mapNotNull null
                slot to skinId
            }
            .toMap(),
    )
