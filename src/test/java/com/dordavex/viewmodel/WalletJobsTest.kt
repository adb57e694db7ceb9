package com.dordavex.viewmodel

import com.dordavex.engine.BotDifficulty
import com.dordavex.engine.GamePhase
import com.dordavex.engine.GameSettings
import com.dordavex.engine.Team
import com.dordavex.wallet.AnimationSlot
import com.dordavex.wallet.WagerRules
import com.dordavex.wallet.WalletRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The wallet runs on the Firebase stand-ins; each test signs in as its own player.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.dordavex.viewmodel"])
class WalletJobsTest {
    private fun walletViewModel(uid: String, points: Int): GameViewModel {
        FirebaseAuth.getInstance().currentUser = FirebaseUser(uid)
        FirebaseFirestore.getInstance().collection("wallets").document(uid).set(mapOf("points" to points))
        val vm = GameViewModel(null, WalletRepository())
        vm.awaitState { it.wallet.points == points }
        // One hand decides a match to 10 points.
        vm.updatePendingSettings(GameSettings(targetScore = 10))
        return vm
    }

    // Plays a match to its result; returns the round points the view model showed for its hands.
    private fun GameViewModel.playMatch(): Int {
        var roundPoints = 0
        playUntil {
            // The stop lambda runs at the start of every driver step, so it also serves to collect
            // each HAND_RESULTS hand's round points before nextHand moves on.
            if (it.game.phase == GamePhase.HAND_RESULTS) roundPoints += it.lastRoundPointsAwarded ?: 0
            it.game.phase == GamePhase.MATCH_RESULTS
        }
        // At MATCH_RESULTS the lambda stops without adding anything, so the round points still
        // shown for the last hand are added here.
        return roundPoints + (uiState.value.lastRoundPointsAwarded ?: 0)
    }

    @Test
    fun roundAndMatchPointsOfAWonMatchReachTheWalletAndALaterLostMatchShowsNoReward() {
        val vm = walletViewModel("points-player", 0)
        vm.beginGame()
        var won = false
        // Plays up to 24 matches. A loss before any win only leads to a rematch. The test ends at
        // the first loss after a win and fails if that never happens.
        repeat(24) {
            val before = vm.uiState.value.wallet
            val roundPoints = vm.playMatch()
            val ui = vm.uiState.value
            if (ui.game.winner == Team.NORTH_SOUTH) {
                assertTrue(roundPoints > 0)
                assertTrue(ui.lastPointsAwarded!! > 0)
                // A win must raise both points and lifetimePointsEarned by the match award plus
                // the round points: for example, an award of 30 and 10 round points make 40.
                val earned = ui.lastPointsAwarded!! + roundPoints
                val after = vm.awaitState { it.wallet.points == before.points + earned }.wallet
                assertEquals(before.lifetimePointsEarned + earned, after.lifetimePointsEarned)
                won = true
            } else {
                // A lost match adds only its round points, and this is read at once rather than
                // awaited.
                assertEquals(before.points + roundPoints, ui.wallet.points)
                if (won) {
                    // After an earlier win, the lost match must not still show that win's award.
                    assertNull(ui.lastPointsAwarded)
                    return
                }
            }
            // Every rematch goes through request and then confirm.
            vm.requestRematch()
            vm.confirmRematch()
        }
        fail("North-South never won a match and then lost one")
    }

    @Test
    fun aConfirmedWagerIsPlacedAndSettledWithTheMatch() {
        val vm = walletViewModel("wager-player", 100)
        vm.updateWagerAmount(60)
        // A stake of 60 on a 100-point wallet is shown as 50.
        assertEquals(50, vm.uiState.value.wagerAmount)
        vm.beginGame()
        // With a stake set, beginGame only raises the confirmation. The stake is placed by
        // confirmWagerAndBeginGame.
        assertTrue(vm.uiState.value.showWagerConfirm)
        vm.confirmWagerAndBeginGame()
        // 100 − 50 staked leaves 50.
        val placed = vm.awaitState { it.wallet.points == 50 }
        assertEquals(50, placed.activeWagerAmount)
        assertNull(placed.menuScreen)

        val roundPoints = vm.playMatch()
        val ui = vm.uiState.value
        if (ui.game.winner == Team.NORTH_SOUTH) {
            val profit = WagerRules.profitFor(50, BotDifficulty.MEDIUM)
            assertEquals(WagerResult.Won(50, profit), ui.lastWagerResult)
            // A win returns the stake and adds the profit, the match award and the round points to
            // the 50 left: with a profit of 50, an award of 30 and 10 round points, that is 50 +
            // 50 + 50 + 30 + 10 = 190.
            vm.awaitState { it.wallet.points == 50 + 50 + profit + ui.lastPointsAwarded!! + roundPoints }
        } else {
            assertEquals(WagerResult.Lost(50), ui.lastWagerResult)
            // A loss keeps the stake, and only the round points are added to the 50 left.
            assertEquals(50 + roundPoints, ui.wallet.points)
        }
    }

    @Test
    fun marketplacePurchasesAndEquippedItems() {
        val vm = walletViewModel("market-player", 150)
        vm.purchaseItem("avatar_champion")
        // avatar_champion costs more than 150, so the purchase is refused with a toast and the
        // balance stays as it was.
        assertEquals("Not enough points.", vm.awaitState { it.toastMessage != null }.toastMessage)
        vm.clearMessage()
        vm.purchaseItem("avatar_royal")
        vm.purchaseItem("victory_neon")
        // The two purchases together take all 150 points.
        val bought = vm.awaitState { it.wallet.points == 0 }.wallet
        assertEquals(setOf("avatar_royal", "victory_neon"), bought.ownedItemIds)

        vm.selectAvatar("avatar_royal")
        vm.equipAnimationSkin(AnimationSlot.VICTORY_CELEBRATION, "victory_neon")
        vm.awaitState { it.wallet.equippedAnimationSkins[AnimationSlot.VICTORY_CELEBRATION] == "victory_neon" }
        // A new view model takes the equipped avatar from the wallet.
        val restored = GameViewModel(null, WalletRepository()).awaitState { it.wallet.points == 0 }
        assertEquals("avatar_royal", restored.selectedAvatarId)

        // A null skin returns the slot to its default, which leaves no entry in
        // equippedAnimationSkins.
        vm.equipAnimationSkin(AnimationSlot.VICTORY_CELEBRATION, null)
        vm.awaitState { it.wallet.equippedAnimationSkins.isEmpty() }
    }
}
