/*
 * Drives the real MainActivity under Robolectric through a Compose rule and checks behaviour a
 * user would see. The helpers pump the main looper and the Compose clock together, because the
 * view model and the screens run on different clocks. The tests read the activity's own
 * GameViewModel, both to wait for game phases and to work out which bid or card to tap. The three
 * tests cover menu navigation and back, keeping a setup choice across recreation, and one match
 * from setup to a played card and back to the menu.
 */
package com.dordavex

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import com.dordavex.engine.BotDifficulty
import com.dordavex.engine.GamePhase
import com.dordavex.engine.PlayedCard
import com.dordavex.engine.Seat
import com.dordavex.engine.SpadesEngine
import com.dordavex.viewmodel.GameViewModel
import com.dordavex.viewmodel.MenuScreen
import com.dordavex.viewmodel.awaitState
import com.dordavex.viewmodel.legalLocalCards
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The app from its start, MainActivity, as a user taps it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    /**
     * The rule launches a fresh MainActivity before each test.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    // The activity's own GameViewModel (its ViewModelStore already holds it).
    private val viewModel get() = ViewModelProvider(compose.activity)[GameViewModel::class.java]

    // The view model's coroutines run on the main looper, the screens' animations on the test clock.
    private fun advanceUntil(condition: () -> Boolean) {
        // Gives up after 400 steps of 50 ms, which is 20 seconds of simulated time, then fails
        // with the current game phase.
        repeat(400) {
            // The condition is checked before each step, so a condition that already holds costs
            // no time.
            if (condition()) return
            // Both clocks move 50 ms per step, so coroutine delays and animations stay in step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.mainClock.advanceTimeBy(50)
        }
        assertTrue("condition not met: ${viewModel.uiState.value.game.phase}", condition())
    }

    /**
     * Fails if no node or more than one node has this text.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Settings below the fold have to be scrolled into view before they can be clicked.
     */
    private fun scrollAndTap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun shows(text: String) = compose.onNodeWithText(text).assertExists()

    /** The chip [text] of the setting row labelled [row]. */
    private fun chip(row: String, text: String) = compose.onNode(hasText(text) and hasAnySibling(hasText(row)))

    /**
     * The back press goes through the activity's dispatcher. The check that the activity is not
     * finishing shows that the app's navigation handled it instead of closing.
     */
    private fun pressBack() {
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        assertFalse(compose.activity.isFinishing)
    }

    private fun toGameMode() {
        // 3,100 ms of Compose clock moves the splash on to the game-mode screen.
        compose.mainClock.advanceTimeBy(3_100) // the splash's timer
        shows("Choose your table")
    }

    /**
     * The test walks setup, partner bot, Marketplace and the friends lobby, and checks that each
     * back press returns one level.
     */
    @Test
    fun startsAtTheSplashMovesOnAndEachMenuOpensAndBackReturns() {
        // The view model starts on the splash before any time passes.
        assertEquals(MenuScreen.SPLASH, viewModel.uiState.value.menuScreen)
        toGameMode()
        tap("PLAY")
        shows("Game Setup")
        scrollAndTap("PARTNER BOT SETTINGS")
        shows("Tune your partner")
        pressBack()
        shows("Game Setup")
        // A second back leaves setup for the game-mode screen, where Marketplace is tapped next.
        pressBack()
        tap("Marketplace")
        shows("Make the table yours")
        pressBack()
        tap("vs Friends")
        shows("Private table")
        pressBack()
        shows("Choose your table")
        tap("vs Friends")
        scrollAndTap("CREATE ROOM")
        // Creating a room is asynchronous, so the test waits until a LEAVE node exists before
        // tapping it.
        advanceUntil { compose.onAllNodesWithText("LEAVE").fetchSemanticsNodes().isNotEmpty() }
        scrollAndTap("LEAVE")
        shows("Choose your table")
    }

    @Test
    fun settingsChosenInSetupAreThereAfterTheActivityIsRecreated() {
        toGameMode()
        tap("PLAY")
        // The test picks a difficulty other than the current one, so a kept selection cannot be
        // the default.
        val chosen = BotDifficulty.entries.first { it != viewModel.uiState.value.botDifficulty }
        scrollAndTap(chosen.name)
        // Recreating the activity rebuilds its UI; the test then checks that the chip is still
        // marked selected.
        compose.activityRule.scenario.recreate()
        // assertIsSelected depends on SettingChip setting the selected semantics.
        compose.onNodeWithText(chosen.name).performScrollTo().assertIsSelected()
        // and stored: a view model built as MainActivity builds one reads it back
        MainActivityViewModelFactory(compose.activity).create(GameViewModel::class.java).awaitState { it.botDifficulty == chosen }
    }

    @Test
    fun aMatchStartsFromSetupSouthBidsPlaysALegalCardAndReturnsToTheMenu() {
        toGameMode()
        tap("PLAY")
        // Turning confirmation off lets the card tap below play at once. The matcher finds the OFF
        // chip that shares a parent node with the row's label.
        chip("Confirm each play", "OFF").performScrollTo().performClick()
        tap("START GAME")
        // Bots may bid first, so the test waits until South is the seat to bid.
        advanceUntil { viewModel.uiState.value.game.let { it.phase == GamePhase.BIDDING && it.turnSeat == Seat.SOUTH } }

        shows("PLACE YOUR BID")
        // The test takes the first bid above zero, which avoids a nil bid.
        val bid = SpadesEngine.availableBidsForSeat(viewModel.uiState.value.game, Seat.SOUTH).first { it > 0 }
        // the bid tile: its whole text is the number (a suit tab of the hand reads "♦ 1")
        val bidTile = SemanticsMatcher("bid tile $bid") { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } == listOf("$bid")
        }
        // The click-action filter keeps only the tappable tile whose whole text is the number.
        compose.onNode(bidTile and hasClickAction()).performClick()
        tap("LOCK BID \u2014 $bid")
        advanceUntil { viewModel.uiState.value.game.phase == GamePhase.TEAM_BID_ANNOUNCE }
        // The recorded bid for South must match the tile that was tapped.
        assertEquals(bid, viewModel.uiState.value.game.bids[Seat.SOUTH])
        tap("LET'S PLAY")
        advanceUntil { viewModel.uiState.value.game.let { it.phase == GamePhase.PLAYING && it.turnSeat == Seat.SOUTH } }

        // Open the card's suit; its cards are then the hand's clickable nodes without text.
        val ui = viewModel.uiState.value
        // The first legal card is taken from the view model, not from the screen.
        val card = ui.legalLocalCards().first()
        // The suit's cards can only be tapped while its group is expanded.
        if (ui.expandedSuit != card.suit) compose.onNodeWithContentDescription("${card.suit.name} suit group").performClick()
        val textless = SemanticsMatcher("no text") {
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
        }
        val suitCards = ui.groupedLocalHand.first { it.suit == card.suit }.cards
        // The count check confirms that only the open suit's cards match. The card is then picked
        // by its position in groupedLocalHand.
        compose.onAllNodes(hasClickAction() and textless).assertCountEquals(suitCards.size)[suitCards.indexOf(card)].performClick()
        // The card leaving the hand shows that the play went through.
        advanceUntil { card !in viewModel.uiState.value.localHand }
        val game = viewModel.uiState.value.game
        // The card is looked for in completed tricks too, because the trick may already have
        // closed.
        assertTrue(PlayedCard(Seat.SOUTH, card) in game.currentTrick + game.completedTricks.flatten())

        // the pause dialog's MAIN MENU leads back to the game-mode screen
        tap("PAUSE")
        // The pause dialog's MAIN MENU should return to the game-mode screen.
        tap("MAIN MENU")
        shows("Choose your table")
    }
}
