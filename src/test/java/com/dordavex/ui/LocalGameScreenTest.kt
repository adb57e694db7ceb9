/*
 * Plays the local game on LocalGameScreen under Compose's test rule: the test bids and taps cards
 * for South, and GameViewModel moves the other seats. Each step advances Robolectric's main looper
 * and the compose clock by the same amount, so the view model's timers and the table's animations
 * move in lockstep. advanceUntil and playUntil repeat steps until a condition holds or their step
 * budget runs out. Tests cover dealing and bidding, a refused suit and pausing, confirmed plays,
 * hand results, the end of the match, and whether sound, music and effects follow their settings;
 * CountingSoundPool counts the sound plays.
 */
package com.dordavex.ui

import android.media.SoundPool
import android.os.Looper
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dordavex.engine.Card
import com.dordavex.engine.GamePhase
import com.dordavex.engine.GameSettings
import com.dordavex.engine.Seat
import com.dordavex.engine.SpadesEngine
import com.dordavex.ui.effects.ThemeMusicHost
import com.dordavex.ui.screens.LocalGameScreen
import com.dordavex.viewmodel.GameUiState
import com.dordavex.viewmodel.GameViewModel
import com.dordavex.viewmodel.MenuScreen
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSoundPool

/** The local table as a player meets it, fed by GameViewModel as MainActivity feeds it. */
// The view model's and the table's System.currentTimeMillis (moment holds) follow Robolectric's
// clock; the screen is a phone's, where the dialogs fit.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.dordavex.viewmodel", "com.dordavex.ui"], qualifiers = "w411dp-h891dp")
class LocalGameScreenTest {
    /**
     * Order 0 registers ComponentActivity before the compose rule, at order 1, launches it.
     */
    @get:Rule(order = 0)
    val hostActivity = HostActivityRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * JUnit makes a new instance of the class for each test, so every test gets a fresh view
     * model.
     */
    private val viewModel = GameViewModel(null, null)
    /**
     * A getter, so each read returns the view model's latest state.
     */
    private val ui: GameUiState get() = viewModel.uiState.value

    private fun startMatch() {
        viewModel.beginGame() // the setup screen's Start, with no wager
        // beginGame sets DEALING at once, before any content is shown.
        assertEquals(GamePhase.DEALING, ui.game.phase)
        compose.setContent {
            val ui by viewModel.uiState.collectAsState()
            // The music host reads themeMusicEnabled, which the sound test turns off and on.
            ThemeMusicHost(enabled = ui.themeMusicEnabled)
            // Every callback goes straight to the view model, so the test's taps take the same
            // route as the app's.
            LocalGameScreen(
                ui = ui,
                onPlayCard = viewModel::playLocalCard,
                onToggleSuit = viewModel::toggleSuit,
                onBid = viewModel::placeBid,
                onInvalidTap = viewModel::onInvalidTap,
                onNextHand = viewModel::nextHand,
                onPause = viewModel::pauseGame,
                onResume = viewModel::resumeGame,
                onContinueTeamBidAnnounce = viewModel::continueFromTeamBidAnnouncement,
                onConfirmPendingPlay = viewModel::confirmPendingPlay,
                onCancelPendingPlay = viewModel::cancelPendingPlay,
                onContinueAfterInterrupt = viewModel::continueAfterInterrupt,
                onReturnToMenu = viewModel::returnToMenu,
                onRematchRequested = viewModel::requestRematch,
                onRematchConfirmed = viewModel::confirmRematch,
                onRematchCancelled = viewModel::cancelRematchRequest,
                onDealSequenceFinished = viewModel::onDealSequenceFinished,
                onMessageConsumed = viewModel::clearMessage,
                onHoldForMoment = viewModel::holdForMoment,
                onReviewPlays = viewModel::showMatchReview,
                onDismissMatchReview = viewModel::dismissMatchReview,
            )
        }
    }

    // The view model's coroutines run on the main looper, the table's animations on the test clock.
    private fun step(ms: Long = 50L) {
        // The looper is idled first, so view-model work due in this window runs before the compose
        // frames of the same span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        compose.mainClock.advanceTimeBy(ms)
    }

    private fun advanceUntil(condition: (GameUiState) -> Boolean) {
        // 400 steps of 50 ms give a condition 20 seconds of virtual time.
        repeat(400) {
            if (condition(ui)) return
            step()
        }
        // Checks once more after the budget, so a miss fails with the phase in the message.
        assertTrue("condition not met: ${ui.game.phase}", condition(ui))
    }

    /**
     * Returns false instead of throwing when no node matches, unlike the single-node checks.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * onNodeWithText needs exactly one match, so a missing or repeated label fails the tap.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * A full trick of four is waiting to resolve, so South does not count as being on play then.
     */
    private fun southToPlay(ui: GameUiState) =
        ui.game.phase == GamePhase.PLAYING && ui.game.turnSeat == Seat.SOUTH && ui.game.currentTrick.size < 4

    private fun bidInSheet(bid: Int) {
        // Fails at once if the bidding sheet is not open.
        compose.onNodeWithText("PLACE YOUR BID").assertExists()
        // the bid tile: its whole text is the number (a suit tab of the hand reads "♦ 1")
        val bidTile = SemanticsMatcher("bid tile $bid") { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } == listOf("$bid")
        }
        // The tile is scrolled into view before the click, in case it lies outside the sheet's
        // visible area.
        compose.onNode(bidTile and hasClickAction()).performScrollTo().performClick()
        // The lock button's label repeats the chosen bid.
        tap("LOCK BID \u2014 $bid")
    }

    // The open suit's cards are the table's only clickable nodes with neither text nor description.
    private fun tapCard(): Card {
        // first throws if no group matches the expanded suit.
        val cards = ui.groupedLocalHand.first { it.suit == ui.expandedSuit }.cards
        val unlabelled = SemanticsMatcher("hand card") {
            it.config.getOrNull(SemanticsProperties.Text) == null &&
                it.config.getOrNull(SemanticsProperties.ContentDescription) == null
        }
        // The count check proves the matcher found exactly the open suit's cards before the first
        // one is clicked; cards[0] is returned as the card that node shows.
        compose.onAllNodes(unlabelled and hasClickAction()).assertCountEquals(cards.size)[0].performClick()
        return cards[0]
    }

    // South as a player: bids in the sheet, starts play after the team bid, taps the open suit's
    // first card and continues after each hand, until [stop].
    private fun playUntil(pickBid: (List<Int>) -> Int = { it.first { b -> b > 0 } }, stop: (GameUiState) -> Boolean) {
        // 8,000 steps of 50 ms allow 400 seconds of virtual time.
        repeat(8_000) {
            // stop is checked before acting, so a state that already meets it returns without
            // taking a step.
            if (stop(ui)) return
            val game = ui.game
            // Each pass makes at most one action and then one step; in any state that needs no
            // action, time simply runs.
            when {
                game.phase == GamePhase.BIDDING && game.turnSeat == Seat.SOUTH ->
                    bidInSheet(pickBid(SpadesEngine.availableBidsForSeat(game, Seat.SOUTH)))
                // The button is tapped only once it is shown, because tap would throw on a missing
                // label.
                game.phase == GamePhase.TEAM_BID_ANNOUNCE && shows("LET'S PLAY") -> tap("LET'S PLAY")
                southToPlay(ui) -> tapCard()
                game.phase == GamePhase.HAND_RESULTS && shows("CONTINUE") -> tap("CONTINUE")
            }
            step()
        }
        // Reached only when the budget runs out; the message reports the phase play stopped in.
        throw AssertionError("the table never reached the expected state: ${ui.game.phase}")
    }

    @Test
    fun matchStartsIsDealtAndSouthBidsInTheSheet() {
        startMatch()
        // The view model holds the hand in DEALING until the table's deal sequence has finished.
        advanceUntil { it.game.phase == GamePhase.BIDDING && it.game.turnSeat == Seat.SOUTH }
        // Once bidding reaches South, all 13 of South's cards are in view.
        assertEquals(13, ui.localHand.size)
        // Picks the first positive bid the engine allows South.
        val bid = SpadesEngine.availableBidsForSeat(ui.game, Seat.SOUTH).first { it > 0 }
        bidInSheet(bid)
        // Steps until the locked bid shows up in the game state.
        advanceUntil { it.game.bids[Seat.SOUTH] != null }
        assertEquals(bid, ui.game.bids[Seat.SOUTH])
    }

    @Test
    fun anIllegalSuitIsRefusedALegalCardPlayedAndPauseFreezesTheTable() {
        startMatch()
        // South must follow the led suit while holding another, which the hand shows locked.
        playUntil {
            // A non-empty suit group with no legal cards means South holds cards that cannot
            // follow the led suit.
            southToPlay(it) && it.game.currentTrick.isNotEmpty() &&
                it.groupedLocalHand.any { g -> g.cards.isNotEmpty() && g.legalCount == 0 }
        }
        val before = ui
        val locked = before.groupedLocalHand.first { it.cards.isNotEmpty() && it.legalCount == 0 }.suit
        // Locked suits are found by their content description: the suit's enum name followed by
        // "locked".
        compose.onNodeWithContentDescription("${locked.name} locked").performClick()
        val lead = before.game.currentTrick.first().card.suit.name.lowercase()
        // The warning names the led suit in lower case.
        compose.onNodeWithText("! Follow $lead").assertExists()
        // Tapping the locked suit must leave the hand unchanged.
        assertEquals(before.localHand, ui.localHand)

        tap("PAUSE")
        compose.onNodeWithText("Table is frozen until you resume.").assertExists()
        repeat(240) { step() } // past the 10 s play clock
        // After 240 × 50 ms = 12 s of virtual time the game is still PAUSED, and the hand is
        // untouched.
        assertEquals(GamePhase.PAUSED, ui.game.phase)
        assertEquals(before.localHand, ui.localHand)
        tap("RESUME")
        // Resuming hands play back to South before a card is tapped.
        advanceUntil { southToPlay(it) }

        val card = tapCard()
        advanceUntil { card !in it.localHand }
        // Exactly the tapped card leaves the hand, and it lands in the current trick under South's
        // seat.
        assertEquals(before.localHand - card, ui.localHand)
        assertTrue(ui.game.currentTrick.any { it.seat == Seat.SOUTH && it.card == card })
    }

    @Test
    fun withConfirmPlayATappedCardWaitsForConfirm() {
        // Set before the match starts, so the first tapped card goes through the confirm step.
        viewModel.selectConfirmPlayEnabled(true)
        startMatch()
        playUntil { southToPlay(it) }
        val before = ui.localHand
        val card = tapCard()
        compose.onNodeWithText("Play ${card.rank.label}${card.suit.symbol} to this trick?").assertExists()
        // 40 steps of 50 ms = 2 s of waiting must not play the card on its own.
        repeat(40) { step() }
        assertEquals(GamePhase.CONFIRM_PLAY, ui.game.phase)
        assertEquals(before, ui.localHand)
        // Only the confirm button plays the held card.
        tap("PLAY CARD")
        advanceUntil { card !in it.localHand }
        assertEquals(before - card, ui.localHand)
    }

    @Test
    fun tricksCloseAndTheRoundSummaryLeadsToTheNextHand() {
        startMatch()
        // Waiting for CONTINUE as well as the phase makes sure the hand summary is actually on
        // screen.
        playUntil { it.game.phase == GamePhase.HAND_RESULTS && shows("CONTINUE") }
        // Each of the hand's 13 tricks is credited to a team.
        assertEquals(13, ui.game.lastHandScore!!.teamTricks.values.sum())
        compose.onNodeWithText("Hand 1").assertExists()
        tap("CONTINUE")
        // Continuing deals hand 2; the test waits until it reaches bidding, then checks South's 13
        // new cards.
        advanceUntil { it.game.handNumber == 2 && it.game.phase == GamePhase.BIDDING }
        assertEquals(13, ui.localHand.size)
    }

    @Test
    fun gameOverOffersTheReviewOfGradedPlaysARematchAndTheMenu() {
        // A low target ends the match in a hand or two; coaching grades South's plays and bold bids.
        viewModel.updatePendingSettings(GameSettings(targetScore = 10, momentumEnabled = true))
        startMatch()
        // it.max() bids the highest value the engine offers South in every hand.
        playUntil(pickBid = { it.max() }) { it.game.phase == GamePhase.MATCH_RESULTS && shows("REMATCH") }
        assertTrue(ui.gradeHistory.isNotEmpty())
        tap("REVIEW MY PLAYS")
        compose.onNodeWithText("HOW YOU PLAYED").assertExists()
        // The review shows the headline of the latest grade.
        compose.onNodeWithText(ui.gradeHistory.last().headline).assertExists()
        tap("CLOSE")

        // A rematch needs a confirm tap, and the reset happens with no step in between: a new hand
        // 1 in DEALING with an empty grade history.
        tap("REMATCH")
        tap("CONFIRM")
        assertEquals(GamePhase.DEALING, ui.game.phase)
        assertEquals(1, ui.game.handNumber)
        assertTrue(ui.gradeHistory.isEmpty())

        // The bidding sheet covers the table, so South leaves from the pause dialog during play.
        playUntil { southToPlay(it) }
        tap("PAUSE")
        tap("MAIN MENU")
        // MAIN MENU leaves the paused game for the game-mode menu.
        assertEquals(MenuScreen.GAME_MODE, ui.menuScreen)
    }

    @Test
    @Config(shadows = [CountingSoundPool::class])
    fun soundsMusicAndEffectsPlayOnlyWhileTheirSettingsAreOn() {
        // plays lives in a companion object that outlasts each test, so it is reset here.
        CountingSoundPool.plays = 0
        // Every media file reports a 60-second length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val players = mutableListOf<ShadowMediaPlayer>()
        // Collects every MediaPlayer that gets created, so music can be detected from any player's
        // state.
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        fun musicPlaying() = players.any { it.state == ShadowMediaPlayer.State.STARTED }
        // South's turn opens with a badge (and a sound) from the effects host.
        fun turnBadgeShown(): Boolean {
            // Waiting for South's turn to end and come round again makes the badge check follow a
            // freshly begun turn.
            playUntil { !southToPlay(it) }
            playUntil { southToPlay(it) }
            // Allows up to 20 steps, one second, for the badge; any stops at the first sighting.
            return (1..20).any { step(); shows("\u2014 your turn \u2014") }
        }

        // All three settings are off before the table is composed.
        viewModel.selectSoundEffectsEnabled(false)
        viewModel.selectThemeMusicEnabled(false)
        viewModel.selectVisualEffectsEnabled(false)
        startMatch()
        assertFalse(turnBadgeShown())
        playUntil { it.game.completedTricks.isNotEmpty() }
        // By the end of the first trick no sound has played and no music has started.
        assertEquals(0, CountingSoundPool.plays)
        assertFalse(musicPlaying())

        viewModel.selectSoundEffectsEnabled(true)
        viewModel.selectThemeMusicEnabled(true)
        viewModel.selectVisualEffectsEnabled(true)
        val tricks = ui.game.completedTricks.size
        // Plays until at least one more trick is complete with the settings back on.
        playUntil { it.game.completedTricks.size > tricks }
        // a turn that begins while another effect holds the host may pass without it: give it three turns
        assertTrue((1..3).any { turnBadgeShown() })
        // With sound effects on, some sound must have been played in at least one pool.
        assertNotEquals(0, CountingSoundPool.plays)
        assertTrue(musicPlaying())
    }
}

// Robolectric records SoundPool plays per pool, and each player keeps its pool private: count them all.
@Implements(SoundPool::class)
class CountingSoundPool : ShadowSoundPool() {
    /**
     * Counts each play request, then passes it on to Robolectric's own handling unchanged.
     */
    override fun _play(soundID: Int, leftVolume: Float, rightVolume: Float, priority: Int, loop: Int, rate: Float): Int {
        plays++
        return super._play(soundID, leftVolume, rightVolume, priority, loop, rate)
    }

    companion object {
        /**
         * Kept in the companion object, so one counter covers every SoundPool instance and
         * persists between tests until it is reset.
         */
        var plays = 0
    }
}
