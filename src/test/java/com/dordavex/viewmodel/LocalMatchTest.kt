/*
 * Plays local matches against bots through GameViewModel alone, without any screen. playUntil runs
 * the game until its predicate holds and passes South's turns to the southPlays callback. The
 * first test plays a 250-point match through South's special turns, then goes to the match
 * results, the review and a rematch. The second checks that a trick's closing card, shown but not
 * yet taken, is committed exactly once after a pause or a last-second play.
 */
package com.dordavex.viewmodel

import com.dordavex.engine.GamePhase
import com.dordavex.engine.GameSettings
import com.dordavex.engine.GameState
import com.dordavex.engine.SpadesEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// com.dordavex.viewmodel is instrumented so that the view model's System.currentTimeMillis follows
// Robolectric's clock, as its delays do.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.dordavex.viewmodel"])
class LocalMatchTest {
    @Test
    fun southBidsAndPlaysAMatchAgainstBotsToItsResult() {
        val vm = GameViewModel(null, null)
        vm.onSplashComplete()
        vm.onGameModeSelected()
        vm.updatePendingSettings(GameSettings(targetScore = 250, momentumEnabled = true))
        vm.beginGame()
        assertNull(vm.uiState.value.menuScreen)
        // Records what has happened: southPlays adds its four markers, and the first hand result
        // adds "next hand".
        val done = mutableSetOf<String>()
        vm.playUntil(southPlays = { ui -> southPlays(vm, ui, done) }) {
            if (it.game.phase == GamePhase.HAND_RESULTS) done += "next hand"
            it.game.phase == GamePhase.MATCH_RESULTS
        }
        // Equality needs all five, so South must meet each case before the match ends.
        assertEquals(setOf("illegal", "pause", "confirm", "timeout", "next hand"), done)
        val result = vm.uiState.value
        assertNotNull(result.game.winner)
        // The winning team has reached the 250 target.
        assertTrue(result.game.teamScores.getValue(result.game.winner!!) >= 250)

        vm.showMatchReview()
        assertTrue(vm.uiState.value.showMatchReview)
        assertTrue(vm.uiState.value.gradeHistory.all { it.headline.isNotBlank() })
        vm.dismissMatchReview()
        assertFalse(vm.uiState.value.showMatchReview)

        vm.requestRematch()
        assertTrue(vm.uiState.value.showRematchConfirm)
        // A confirmed rematch restarts in dealing at hand 1, with the grade history cleared.
        vm.confirmRematch()
        val rematch = vm.uiState.value
        assertEquals(GamePhase.DEALING, rematch.game.phase)
        assertEquals(1, rematch.game.handNumber)
        assertFalse(rematch.showRematchConfirm)
        assertTrue(rematch.gradeHistory.isEmpty())

        vm.returnToMenu()
        assertEquals(MenuScreen.GAME_MODE, vm.uiState.value.menuScreen)
    }

    @Test
    fun aClosingCardShownDuringAPauseOrTheClocksLastSecondIsCommittedOnce() {
        val vm = GameViewModel(null, null)
        vm.onSplashComplete()
        vm.onGameModeSelected()
        vm.beginGame()
        // A full trick in PLAYING means its closing card is on show and the trick is not yet
        // taken.
        fun shown(ui: GameUiState) = ui.game.phase == GamePhase.PLAYING && ui.game.currentTrick.size == 4
        // A bot's closing card is being shown when PAUSE is tapped.
        vm.playUntil { shown(it) && !it.isLocalTurn }
        val botShown = vm.uiState.value.game
        vm.pauseGame()
        // While paused for 30 s the phase stays PAUSED and the shown trick stays uncommitted.
        idle(30_000L)
        assertEquals(GamePhase.PAUSED, vm.uiState.value.game.phase)
        vm.resumeGame()
        vm.assertTrickWonAndHandEnds(botShown)
        // South's closing card goes down in the play clock's last second.
        vm.playUntil(southPlays = { ui ->
            if (ui.game.currentTrick.size == 3) {
                // Holds South's closing play until exactly one second is left on the play clock,
                // checking every 100 ms.
                while (vm.uiState.value.turnTimeoutRemainingMs != 1_000L) idle(100L)
            }
            vm.playLocalCard(ui.legalLocalCards().first())
        }) { shown(it) && it.isLocalTurn }
        vm.assertTrickWonAndHandEnds(vm.uiState.value.game)
    }

    // The shown trick is committed once, to its winner, and the hand goes on to its 13 tricks.
    private fun GameViewModel.assertTrickWonAndHandEnds(shown: GameState) {
        val trick = shown.currentTrick
        val before = shown.tricksTaken
        val winner = SpadesEngine.determineTrickWinner(trick, trick.first().card.suit)
        playUntil { it.game.completedTricks.lastOrNull() == trick }
        assertEquals(before + (winner to before.getValue(winner) + 1), uiState.value.game.tricksTaken)
        playUntil { it.game.phase == GamePhase.HAND_RESULTS }
        // The hand still reaches 13 tricks in all.
        assertEquals(13, uiState.value.game.lastHandScore!!.teamTricks.values.sum())
    }

    // South's first turns try an illegal card, a pause, confirm-play and the play clock.
    private fun southPlays(vm: GameViewModel, ui: GameUiState, done: MutableSet<String>) {
        // The cases run in order, one per turn: an illegal card once South holds one, then a
        // pause, then confirm-play and a timeout only on turns that don't close the trick, and
        // after that the first legal card.
        val legal = ui.legalLocalCards()
        val illegal = ui.localHand.firstOrNull { it !in legal }
        val closesTrick = ui.game.currentTrick.size == 3
        when {
            "illegal" !in done && illegal != null -> {
                // An illegal play only shows a toast naming the lead suit, and the hand is
                // unchanged.
                vm.playLocalCard(illegal)
                val lead = ui.game.currentTrick.first().card.suit.name.lowercase()
                assertEquals("Follow $lead", vm.uiState.value.toastMessage)
                assertEquals(ui.localHand, vm.uiState.value.localHand)
                done += "illegal"
            }
            "pause" !in done -> {
                vm.pauseGame()
                // A 30 s pause neither changes phase nor auto-plays, and resuming goes back to
                // PLAYING with the same hand.
                idle(30_000L)
                assertEquals(GamePhase.PAUSED, vm.uiState.value.game.phase)
                vm.resumeGame()
                assertEquals(GamePhase.PLAYING, vm.uiState.value.game.phase)
                assertEquals(ui.localHand, vm.uiState.value.localHand)
                done += "pause"
            }
            "confirm" !in done && !closesTrick -> {
                // With confirm-play on, a card waits in CONFIRM_PLAY; cancelling lets another be
                // picked, and only confirming takes it from the hand.
                vm.selectConfirmPlayEnabled(true)
                vm.playLocalCard(legal.first())
                assertEquals(GamePhase.CONFIRM_PLAY, vm.uiState.value.game.phase)
                vm.cancelPendingPlay()
                vm.playLocalCard(legal.last())
                assertEquals(legal.last(), vm.uiState.value.game.pendingCard)
                vm.confirmPendingPlay()
                assertEquals(ui.localHand - legal.last(), vm.uiState.value.localHand)
                vm.selectConfirmPlayEnabled(false)
                done += "confirm"
            }
            "timeout" !in done && !closesTrick -> {
                // Waiting 10.5 s without playing lets the clock auto-play the lowest legal card by
                // pip: with the 4, 9 and Q of hearts legal, the 4 leaves the hand.
                idle(10_500L)
                assertEquals(ui.localHand - legal.minBy { it.rank.pip }, vm.uiState.value.localHand)
                assertEquals("You timed out \u2022 auto-played", vm.uiState.value.toastMessage)
                done += "timeout"
            }
            else -> vm.playLocalCard(legal.first())
        }
    }
}
