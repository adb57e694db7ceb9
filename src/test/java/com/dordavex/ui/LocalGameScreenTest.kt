package com.dordavex.ui

import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dordavex.engine.GamePhase
import com.dordavex.engine.Seat
import com.dordavex.engine.SpadesEngine
import com.dordavex.ui.screens.LocalGameScreen
import com.dordavex.viewmodel.GameViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The local table as a player meets it: the match starts, is dealt, and South bids in the sheet. */
@RunWith(RobolectricTestRunner::class)
class LocalGameScreenTest {
    // createComposeRule shows its content in a ComponentActivity, which the app's manifest doesn't
    // declare: declare it to Robolectric before the rule starts it.
    @get:Rule(order = 0)
    val hostActivity = object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val viewModel = GameViewModel(null, null)

    // The view model's coroutines run on the main looper, the table's animations on the test clock.
    private fun advanceUntil(condition: () -> Boolean) {
        repeat(400) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.mainClock.advanceTimeBy(50)
        }
        assertTrue("condition not met", condition())
    }

    @Test
    fun matchStartsIsDealtAndSouthBidsInTheSheet() {
        viewModel.beginGame() // the setup screen's Start, with no wager
        assertEquals(GamePhase.DEALING, viewModel.uiState.value.game.phase)
        compose.setContent {
            val ui by viewModel.uiState.collectAsState()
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
            )
        }

        // The view model holds the hand in DEALING until the table's deal sequence has finished.
        advanceUntil {
            val game = viewModel.uiState.value.game
            game.phase == GamePhase.BIDDING && game.turnSeat == Seat.SOUTH
        }
        assertEquals(13, viewModel.uiState.value.localHand.size)
        val bid = SpadesEngine.availableBidsForSeat(viewModel.uiState.value.game, Seat.SOUTH).first { it > 0 }

        compose.onNodeWithText("PLACE YOUR BID").assertExists()
        compose.onNode(hasText("$bid") and hasClickAction()).performClick()
        compose.onNodeWithText("LOCK BID \u2014 $bid").performClick()
        advanceUntil { viewModel.uiState.value.game.bids[Seat.SOUTH] != null }
        assertEquals(bid, viewModel.uiState.value.game.bids[Seat.SOUTH])
    }
}
