/*
 * Connects the app's wallet to Firestore and to server callable functions. `toWallet` turns a
 * wallet document into a `Wallet`, using defaults for missing or mistyped fields, and
 * `observeWallet` streams those conversions live. Point credits, wagers and purchases go through
 * HTTPS callables whose map responses are read with zero or false defaults. Equipping writes
 * straight to the user's `wallets` document. Every public method first awaits an anonymous
 * sign-in, whose uid names that document, so the sign-in must come before any Firestore or
 * function call.
 */
package com.dordavex.wallet

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import com.dordavex.online.FirebaseAuthRepository
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * Numbers come back as `Long` and are narrowed with `toInt`, which keeps only the low 32 bits of
 * an out-of-range value. Non-string item ids are dropped, and duplicate ids collapse into one set
 * entry.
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
                // If two raw keys resolve to the same slot, `toMap` keeps the pair that comes
                // later.
                slot to skinId
            }
            .toMap(),
    )

/**
 * The providers are called on each use, so every operation fetches its Firestore or Functions
 * instance at that moment rather than at construction.
 */
open class WalletRepository(
    private val firestoreProvider: () -> FirebaseFirestore = { FirebaseFirestore.getInstance() },
    private val functionsProvider: () -> FirebaseFunctions = { FirebaseFunctions.getInstance() },
    private val authRepository: FirebaseAuthRepository? = null,
) {
    open fun observeWallet(): Flow<Wallet> = callbackFlow {
        // The sign-in suspends before the listener is registered, so nothing is emitted until a
        // uid is known.
        val uid = auth().signInAnonymouslyIfNeeded()
        val ref = firestoreProvider().collection("wallets").document(uid)
        val listener = ref.addSnapshotListener { snapshot, error ->
            if (error != null) {
                // Closing with the error ends the flow exceptionally for the collector, and
                // `awaitClose` then removes the listener.
                close(error)
                return@addSnapshotListener
            }
            if (snapshot == null || !snapshot.exists()) {
                // A wallet document that does not exist yet reads as an empty wallet with 0 points
                // and nothing owned, not as a failure.
                trySend(Wallet())
                return@addSnapshotListener
            }
            trySend(snapshot.toWallet())
        }
        // Keeps the producer alive until the collector cancels, then detaches the Firestore
        // listener.
        awaitClose { listener.remove() }
    }

    // Sends each team's score and bags as nested maps. Response fields that are absent or
    // non-numeric become 0, and a numeric value such as `12.0` becomes `12`.
    open suspend fun creditLocalMatchPoints(claim: LocalMatchClaim): CreditResult {
        auth().signInAnonymouslyIfNeeded()
        val result = functionsProvider()
            .getHttpsCallable("creditMatchPoints")
            .call(
                mapOf(
                    "matchId" to claim.matchId,
                    "winnerTeam" to claim.winnerTeam,
                    "teamScores" to mapOf(
                        "northSouth" to claim.northSouthScore,
                        "eastWest" to claim.eastWestScore,
                    ),
                    "teamBags" to mapOf(
                        "northSouth" to claim.northSouthBags,
                        "eastWest" to claim.eastWestBags,
                    ),
                    "targetScore" to claim.targetScore,
                    "bostonAchieved" to claim.bostonAchieved,
                    "botDifficulty" to claim.botDifficulty,
                ),
            )
            .await()
        // A response that is not a map throws `IllegalStateException` to the caller.
        val data = result.data as? Map<*, *>
            ?: error("Invalid creditMatchPoints response.")
        return CreditResult(
            pointsAwarded = (data["pointsAwarded"] as? Number)?.toInt() ?: 0,
            wagerRefunded = (data["wagerRefunded"] as? Number)?.toInt() ?: 0,
            wagerProfitAwarded = (data["wagerProfitAwarded"] as? Number)?.toInt() ?: 0,
        )
    }

    // Same request and response pattern as the match credit, but for a single round's points.
    open suspend fun creditLocalRoundPoints(claim: LocalRoundClaim): RoundCreditResult {
        auth().signInAnonymouslyIfNeeded()
        val result = functionsProvider()
            .getHttpsCallable("creditRoundPoints")
            .call(
                mapOf(
                    "matchId" to claim.matchId,
                    "roundNumber" to claim.roundNumber,
                    "teamRoundPoints" to mapOf(
                        "northSouth" to claim.northSouthRoundPoints,
                        "eastWest" to claim.eastWestRoundPoints,
                    ),
                    "botDifficulty" to claim.botDifficulty,
                ),
            )
            .await()
        val data = result.data as? Map<*, *>
            ?: error("Invalid creditRoundPoints response.")
        return RoundCreditResult(
            pointsAwarded = (data["pointsAwarded"] as? Number)?.toInt() ?: 0,
        )
    }

    open suspend fun placeWager(
        matchId: String,
        wagerAmount: Int,
        botDifficulty: String,
    ) {
        auth().signInAnonymouslyIfNeeded()
        // Nothing is read from the response, so the only failure signal is an exception thrown
        // from `await`.
        functionsProvider()
            .getHttpsCallable("placeWager")
            .call(
                mapOf(
                    "matchId" to matchId,
                    "wagerAmount" to wagerAmount,
                    "botDifficulty" to botDifficulty,
                ),
            )
            .await()
    }

    open suspend fun purchaseItem(itemId: String): PurchaseResult {
        auth().signInAnonymouslyIfNeeded()
        val result = functionsProvider()
            .getHttpsCallable("purchaseItem")
            .call(mapOf("itemId" to itemId))
            .await()
        val data = result.data as? Map<*, *>
            ?: error("Invalid purchaseItem response.")
        return PurchaseResult(
            purchased = data["purchased"] as? Boolean ?: false,
            alreadyOwned = data["alreadyOwned"] as? Boolean ?: false,
            pointsRemaining = (data["pointsRemaining"] as? Number)?.toInt() ?: 0,
        )
    }

    open suspend fun equipAvatar(avatarId: String?) {
        val uid = auth().signInAnonymouslyIfNeeded()
        // Only starter avatars trigger a purchase call first, and its result is ignored. Any other
        // id is written as is.
        if (avatarId != null && avatarId in StarterAvatarIds) {
            purchaseItem(avatarId)
        }
        // A Firestore `update` fails when the document does not exist, and a null `avatarId`
        // stores null, which unequips.
        firestoreProvider().collection("wallets").document(uid).update(
            mapOf(
                "equippedAvatarId" to avatarId,
                "updatedAt" to FieldValue.serverTimestamp(),
            ),
        ).await()
    }

    open suspend fun equipAnimationSkin(slot: AnimationSlot, skinId: String?) {
        val uid = auth().signInAnonymouslyIfNeeded()
        // The dotted field path changes only this slot's entry and leaves the other slots as they
        // are. A null `skinId` stores null, which `toWallet` then skips.
        firestoreProvider().collection("wallets").document(uid).update(
            mapOf(
                "equippedAnimationSkins.${slot.wireName}" to skinId,
                "updatedAt" to FieldValue.serverTimestamp(),
            ),
        ).await()
    }

    // When no repository was injected, each call builds a new `FirebaseAuthRepository`.
    private fun auth(): FirebaseAuthRepository = authRepository ?: FirebaseAuthRepository()
}
