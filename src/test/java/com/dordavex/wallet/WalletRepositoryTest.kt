package com.dordavex.wallet

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctionsException
import java.util.UUID
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The wallet jobs as GameViewModel runs them through WalletRepository, each test as a new user. */
class WalletRepositoryTest {
    private val repository = WalletRepository()
    private val uid = "wallet-test-${UUID.randomUUID()}"

    @Before
    fun signInAsNewUser() {
        // Runs before each test, so every repository call and every wallets read acts as this uid.
        FirebaseAuth.getInstance().currentUser = FirebaseUser(uid)
    }

    private suspend fun givePoints(points: Int) {
        // Writes the balance straight into the store, without going through a callable, to seed a
        // test.
        FirebaseFirestore.getInstance().collection("wallets").document(uid).set(mapOf("points" to points)).await()
    }

    private suspend fun wallet() = repository.observeWallet().first()

    @Test
    fun roundAndMatchPointsReachTheObservedWalletOnce() = runBlocking {
        // stateIn keeps collecting inside this runBlocking scope. It is cancelled at the end,
        // because otherwise runBlocking would never return.
        val wallet = repository.observeWallet().stateIn(this)
        assertEquals(0, wallet.value.points)

        val round = LocalRoundClaim("local-1", 1, northSouthRoundPoints = 120, eastWestRoundPoints = 40, botDifficulty = "medium")
        // The round claim for 120 against 40 is credited as 10 points.
        assertEquals(RoundCreditResult(10), repository.creditLocalRoundPoints(round))
        // The same claim again must not pay. If it did, the total checked below would be 117
        // instead of 107.
        repository.creditLocalRoundPoints(round)
        withTimeout(5_000) { wallet.first { it.points == 10 } }

        // HARD: 75 baseline + 300 / 25 margin + 10 for at most two bags
        val match = LocalMatchClaim("local-1", "northSouth", 500, 200, 1, 3, 500, false, "hard")
        assertEquals(97, repository.creditLocalMatchPoints(match).pointsAwarded)
        repository.creditLocalMatchPoints(match)
        withTimeout(5_000) { wallet.first { it.points == 107 } }
        // A direct read after both repeated claims: 10 + 97, so neither claim was paid twice.
        assertEquals(107, wallet().points)
        coroutineContext.cancelChildren()
    }

    @Test
    fun stakeIsTakenFromTheBalanceRefusedWhenShortAndPaidBackOnAWin() = runBlocking {
        givePoints(60)
        // 60 − 50 leaves 10.
        repository.placeWager("local-7", 50, "hard")
        assertEquals(10, wallet().points)

        // A stake of 25 is more than the 10 left, so the callable refuses it and nothing is taken.
        val refused = runCatching { repository.placeWager("local-8", 25, "hard") }.exceptionOrNull()
        assertTrue(refused is FirebaseFunctionsException)
        assertEquals(10, wallet().points)

        // The match claim carries the wager's id, so the win also settles that stake: 10 + 97
        // award + 50 returned + 50 profit = 207.
        val win = repository.creditLocalMatchPoints(LocalMatchClaim("local-7", "northSouth", 500, 200, 1, 3, 500, false, "hard"))
        assertEquals(CreditResult(pointsAwarded = 97, wagerRefunded = 50, wagerProfitAwarded = 50), win)
        assertEquals(10 + 97 + 50 + 50, wallet().points)
    }

    @Test
    fun itemIsBoughtOnceAndRefusedWhenPointsAreShort() = runBlocking {
        givePoints(120)
        // 120 − 50 leaves 70.
        assertEquals(PurchaseResult(purchased = true, alreadyOwned = false, pointsRemaining = 70), repository.purchaseItem("avatar_royal"))
        // A second purchase reports alreadyOwned and charges nothing.
        assertEquals(PurchaseResult(purchased = false, alreadyOwned = true, pointsRemaining = 70), repository.purchaseItem("avatar_royal"))

        // victory_gold costs more than the 70 left, so it is refused, and neither ownership nor
        // balance changes.
        val refused = runCatching { repository.purchaseItem("victory_gold") }.exceptionOrNull()
        assertTrue(refused is FirebaseFunctionsException)
        assertEquals(setOf("avatar_royal"), wallet().ownedItemIds)
        assertEquals(70, wallet().points)
    }

    @Test
    fun avatarAndAnimationSkinAreEquippedAndTheSkinRestoredToDefault() = runBlocking {
        // The avatar is equipped on an empty wallet, with no points and no purchase.
        repository.equipAvatar("avatar_crown")
        assertEquals("avatar_crown", wallet().equippedAvatarId)

        givePoints(100)
        // victory_neon is bought before it is equipped.
        repository.purchaseItem("victory_neon")
        repository.equipAnimationSkin(AnimationSlot.VICTORY_CELEBRATION, "victory_neon")
        assertEquals(mapOf(AnimationSlot.VICTORY_CELEBRATION to "victory_neon"), wallet().equippedAnimationSkins)

        repository.equipAnimationSkin(AnimationSlot.VICTORY_CELEBRATION, null)
        assertEquals(emptyMap<AnimationSlot, String>(), wallet().equippedAnimationSkins)
    }
}
