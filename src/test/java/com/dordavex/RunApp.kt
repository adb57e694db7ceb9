/*
 * Walks the app from splash to a round summary, saving a numbered PNG of each screen along the
 * way. Time moves through advance, which pumps the main looper and the Compose clock together in
 * 50 ms steps; waitFor adds a final check on top of it. Menus and the first bid and card are
 * tapped through the UI. The rest of the round is then played by calling the view model directly
 * until hand results show round points.
 */
package com.dordavex

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import com.dordavex.engine.GamePhase
import com.dordavex.engine.Seat
import com.dordavex.engine.SpadesEngine
import com.dordavex.viewmodel.GameViewModel
import com.dordavex.viewmodel.legalLocalCards
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric and walks through its screens as a user would, saving a PNG of
 * each under target/app-screens/. Not part of the test suite (its name does not end in Test):
 *
 *     ./build.sh test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The view model's and the table's System.currentTimeMillis (moment holds) follow Robolectric's clock.
@Config(instrumentedPackages = ["com.dordavex.viewmodel", "com.dordavex.ui"], qualifiers = "w411dp-h891dp")
class RunApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val viewModel get() = ViewModelProvider(compose.activity)[GameViewModel::class.java]
    /**
     * Counts saved screens, so file names sort in the order they were taken.
     */
    private var shots = 0

    // The view model's coroutines run on the main looper, the screens' animations on the test clock.
    private fun advance(ms: Long, until: () -> Boolean = { false }) {
        // A budget that is not a multiple of 50 rounds up: 120 ms runs three steps, 150 ms in all.
        var left = ms
        // until is checked before each step, and the loop ends silently when the budget runs out.
        while (left > 0 && !until()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.mainClock.advanceTimeBy(50)
            left -= 50
        }
    }

    /**
     * Allows 20 seconds of simulated time, then throws with the current game phase if the
     * condition still fails.
     */
    private fun waitFor(condition: () -> Boolean) {
        advance(20_000, condition)
        check(condition()) { "not reached: ${viewModel.uiState.value.game.phase}" }
    }

    /** Draws the whole window (compose.onRoot().captureToImage() times out under Robolectric). */
    private fun save(name: String) {
        // Waiting for idle lets pending recomposition draw before the window is captured.
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The third screen saved as "setup" becomes 03-setup.png.
        val file = File("target/app-screens/%02d-%s.png".format(++shots, name))
        // mkdirs creates target/app-screens on first use.
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("app screen: ${file.absolutePath}")
    }

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Unlike MainActivityTest, this back press does not check whether the activity is finishing.
     */
    private fun back() {
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
    }

    @Test
    fun run() {
        // 1,500 ms plus the 1,600 ms below makes the 3,100 ms the splash needs.
        advance(1_500)
        save("splash")
        advance(1_600)
        compose.onNodeWithText("Choose your table").assertExists()
        save("game-mode")
        tap("PLAY")
        save("setup")
        back()
        tap("Marketplace")
        save("marketplace")
        back()
        tap("vs Friends")
        advance(1_000)
        save("online-lobby")
        back()
        tap("PLAY")
        compose.onNodeWithText("PARTNER BOT SETTINGS").performScrollTo().performClick()
        save("partner-bot-settings")
        back()

        // the deal animation would run to its end while the test waits for idle: hold the clock
        compose.mainClock.autoAdvance = false
        // With auto-advance off, the capture waits for idle without fast-forwarding the deal, so
        // the 800 ms below lands mid-animation.
        tap("START GAME")
        advance(800)
        save("table-dealing")
        // Auto-advance is restored, or later waits for idle would never move the Compose clock.
        compose.mainClock.autoAdvance = true
        waitFor { viewModel.uiState.value.game.let { it.phase == GamePhase.BIDDING && it.turnSeat == Seat.SOUTH } }
        save("table-bidding")
        val bid = SpadesEngine.availableBidsForSeat(viewModel.uiState.value.game, Seat.SOUTH).first { it > 0 }
        val bidTile = SemanticsMatcher("bid tile $bid") { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf("$bid") }
        compose.onNode(bidTile and hasClickAction()).performClick()
        tap("LOCK BID \u2014 $bid")
        waitFor { viewModel.uiState.value.game.phase == GamePhase.TEAM_BID_ANNOUNCE }
        save("team-bid")
        tap("LET'S PLAY")
        waitFor { viewModel.uiState.value.game.let { it.phase == GamePhase.PLAYING && it.turnSeat == Seat.SOUTH } }
        val card = viewModel.uiState.value.legalLocalCards().first()
        if (viewModel.uiState.value.expandedSuit != card.suit) compose.onNodeWithContentDescription("${card.suit.name} suit group").performClick()
        save("table-south-to-play")
        // the open suit's cards are the hand's clickable nodes without text
        val textless = SemanticsMatcher("no text") {
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
        }
        val suitCards = viewModel.uiState.value.groupedLocalHand.first { it.suit == card.suit }.cards
        compose.onAllNodes(hasClickAction() and textless)[suitCards.indexOf(card)].performClick()
        // Play confirmation may be on here, since this walk never turns it off.
        if (viewModel.uiState.value.game.phase == GamePhase.CONFIRM_PLAY) tap("PLAY CARD")
        advance(400)
        save("table-after-south-played")
        // South plays on as the table does, hand after hand, up to a round summary with round points
        var steps = 0
        // The loop ends only in HAND_RESULTS once lastRoundPointsAwarded is set.
        while (viewModel.uiState.value.let { it.game.phase != GamePhase.HAND_RESULTS || it.lastRoundPointsAwarded == null }) {
            // 20,000 steps of about 100 ms is the most the loop allows before giving up.
            check(++steps < 20_000) { "no round summary with round points" }
            val ui = viewModel.uiState.value
            when {
                // South bids what the bot logic would bid at the chosen difficulty.
                ui.game.phase == GamePhase.BIDDING && ui.isLocalTurn ->
                    viewModel.placeBid(SpadesEngine.botBid(ui.game, Seat.SOUTH, ui.botDifficulty))
                ui.game.phase == GamePhase.TEAM_BID_ANNOUNCE -> viewModel.continueFromTeamBidAnnouncement()
                // A full trick of 4 cards is waiting to close, so no card is played then.
                ui.game.phase == GamePhase.PLAYING && ui.isLocalTurn && ui.game.currentTrick.size < 4 ->
                    viewModel.playLocalCard(ui.legalLocalCards().first())
                // CONTINUE is tapped only once it exists on screen, since results can show before
                // the button does.
                ui.game.phase == GamePhase.HAND_RESULTS && compose.onAllNodesWithText("CONTINUE").fetchSemanticsNodes().isNotEmpty() ->
                    tap("CONTINUE")
            }
            // Each loop step moves both clocks 100 ms.
            advance(100)
        }
        // Two seconds lets the summary settle before it is saved.
        advance(2_000)
        save("round-summary")
    }
}
