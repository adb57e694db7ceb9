// Stand-in for the game's server (Cloud Functions callables), not the real backend: the wallet's four callables.
// Each applies its request to wallets/{uid} in the Firestore stand-in by the project's own rules (PointsFormula,
// RoundPointsFormula, WagerRules, the marketplace catalogs' prices) and answers in the shape WalletRepository reads.
// Credits are kept under wallets/{uid}/matchCredits and roundCredits (a repeated credit answers as the first did);
// an open stake under wallets/{uid}/wagers/{matchId}. The wallet document is created by the first of these calls.
package com.google.firebase.functions

import com.dordavex.engine.BotDifficulty
import com.dordavex.engine.Team
import com.dordavex.ui.marketplace.AnimationCatalog
import com.dordavex.ui.marketplace.AvatarCatalog
import com.dordavex.wallet.PointsFormula
import com.dordavex.wallet.RoundPointsFormula
import com.dordavex.wallet.WagerRules
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

/**
 * Registers the four handlers under their callable names the first time the object is used, and
 * each handler runs its work as one Firestore transaction on the caller's wallet document,
 * answering with the map that transaction returns. In every handler all reads come before any
 * write, as Firestore transactions require. Balance changes go through walletChange, which adds a
 * points delta and an earned delta to the stored values (a missing field counts as zero) and
 * merges the result in. A refusal is thrown as FirebaseFunctionsException, and answer() rethrows
 * any exception the transaction task holds before reading its result.
 */
object WalletCallables {
    init {
        CallableRegistry.register("creditMatchPoints", ::creditMatchPoints)
        CallableRegistry.register("creditRoundPoints", ::creditRoundPoints)
        CallableRegistry.register("placeWager", ::placeWager)
        CallableRegistry.register("purchaseItem", ::purchaseItem)
    }

    private fun wallet(uid: String) = FirebaseFirestore.getInstance().collection("wallets").document(uid)

    /** Points only when North-South (the player's team) won; an open stake comes back with its profit. */
    private fun creditMatchPoints(uid: String, data: Map<*, *>): Any? {
        val walletRef = wallet(uid)
        val creditRef = walletRef.collection("matchCredits").document(data["matchId"] as String)
        val wagerRef = walletRef.collection("wagers").document(data["matchId"] as String)
        return FirebaseFirestore.getInstance().runTransaction { transaction ->
            val credited = transaction.get(creditRef)
            if (credited.exists()) return@runTransaction credited.data
            val wallet = transaction.get(walletRef)
            val wager = transaction.get(wagerRef)
            val won = data["winnerTeam"] == "northSouth"
            val scores = data["teamScores"] as Map<*, *>
            val pointsAwarded = if (!won) 0 else PointsFormula.calculate(
                winnerScore = (scores["northSouth"] as Number).toInt(),
                loserScore = (scores["eastWest"] as Number).toInt(),
                winnerBags = ((data["teamBags"] as Map<*, *>)["northSouth"] as Number).toInt(),
                bostonAchieved = data["bostonAchieved"] as Boolean,
                difficulty = difficulty(data["botDifficulty"]),
            )
            val stake = if (won) wager.getLong("stake")?.toInt() ?: 0 else 0
            val profit = if (stake > 0) WagerRules.profitFor(stake, difficulty(wager.getString("botDifficulty"))) else 0
            val answer = mapOf(
                "pointsAwarded" to pointsAwarded,
                "wagerRefunded" to stake,
                "wagerProfitAwarded" to profit,
            )
            transaction.set(creditRef, answer)
            transaction.delete(wagerRef)
            transaction.set(walletRef, walletChange(wallet, pointsAwarded + stake + profit, pointsAwarded + profit), SetOptions.merge())
            answer
        }.answer()
    }

    /** Points only when North-South won the hand on net points. */
    private fun creditRoundPoints(uid: String, data: Map<*, *>): Any? {
        val walletRef = wallet(uid)
        val creditRef = walletRef.collection("roundCredits").document("${data["matchId"]}-round-${data["roundNumber"]}")
        return FirebaseFirestore.getInstance().runTransaction { transaction ->
            val credited = transaction.get(creditRef)
            if (credited.exists()) return@runTransaction credited.data
            val wallet = transaction.get(walletRef)
            val roundPoints = data["teamRoundPoints"] as Map<*, *>
            val winner = RoundPointsFormula.winningTeam(
                mapOf(
                    Team.NORTH_SOUTH to (roundPoints["northSouth"] as Number).toInt(),
                    Team.EAST_WEST to (roundPoints["eastWest"] as Number).toInt(),
                ),
            )
            val pointsAwarded =
                if (winner == Team.NORTH_SOUTH) RoundPointsFormula.calculate(difficulty(data["botDifficulty"])) else 0
            val answer = mapOf("pointsAwarded" to pointsAwarded)
            transaction.set(creditRef, answer)
            transaction.set(walletRef, walletChange(wallet, pointsAwarded, pointsAwarded), SetOptions.merge())
            answer
        }.answer()
    }

    /** Takes the stake from the balance; refused when the balance is short or WagerRules does not allow it. */
    private fun placeWager(uid: String, data: Map<*, *>): Any? {
        val walletRef = wallet(uid)
        val matchId = data["matchId"] as String
        val stake = (data["wagerAmount"] as Number).toInt()
        val difficulty = difficulty(data["botDifficulty"])
        return FirebaseFirestore.getInstance().runTransaction { transaction ->
            val wallet = transaction.get(walletRef)
            val points = wallet.getLong("points")?.toInt() ?: 0
            if (stake > points) {
                throw FirebaseFunctionsException("Not enough points for this wager.", FirebaseFunctionsException.Code.FAILED_PRECONDITION)
            }
            if (WagerRules.clampStake(stake, difficulty, points) != stake) {
                throw FirebaseFunctionsException("Wager not allowed at this difficulty.", FirebaseFunctionsException.Code.INVALID_ARGUMENT)
            }
            transaction.set(
                walletRef.collection("wagers").document(matchId),
                mapOf("stake" to stake, "botDifficulty" to difficulty.name.lowercase()),
            )
            transaction.set(walletRef, walletChange(wallet, -stake, 0), SetOptions.merge())
            mapOf("pointsRemaining" to points - stake)
        }.answer()
    }

    /** Buys an avatar or animation skin at its catalog price; refused when points are short. */
    private fun purchaseItem(uid: String, data: Map<*, *>): Any? {
        val walletRef = wallet(uid)
        val itemId = data["itemId"] as String
        val item = (AvatarCatalog.all + AnimationCatalog.all).firstOrNull { it.id == itemId }
            ?: throw FirebaseFunctionsException("Unknown item.", FirebaseFunctionsException.Code.NOT_FOUND)
        return FirebaseFirestore.getInstance().runTransaction { transaction ->
            val wallet = transaction.get(walletRef)
            val points = wallet.getLong("points")?.toInt() ?: 0
            val owned = (wallet.get("ownedItemIds") as? List<*>).orEmpty()
            if (itemId in owned) {
                return@runTransaction mapOf("purchased" to false, "alreadyOwned" to true, "pointsRemaining" to points)
            }
            if (item.cost > points) {
                throw FirebaseFunctionsException("Not enough points.", FirebaseFunctionsException.Code.FAILED_PRECONDITION)
            }
            transaction.set(
                walletRef,
                walletChange(wallet, -item.cost, 0) + ("ownedItemIds" to owned + itemId),
                SetOptions.merge(),
            )
            mapOf("purchased" to true, "alreadyOwned" to false, "pointsRemaining" to points - item.cost)
        }.answer()
    }

    private fun walletChange(wallet: DocumentSnapshot, points: Int, earned: Int): Map<String, Any?> = mapOf(
        "points" to (wallet.getLong("points") ?: 0) + points,
        "lifetimePointsEarned" to (wallet.getLong("lifetimePointsEarned") ?: 0) + earned,
        "updatedAt" to FieldValue.serverTimestamp(),
    )

    private fun difficulty(wireName: Any?): BotDifficulty = BotDifficulty.valueOf((wireName as String).uppercase())

    private fun <T> Task<T>.answer(): T {
        exception?.let { throw it }
        return result
    }
}
