package com.dordavex.viewmodel

import android.os.Looper
import com.dordavex.engine.GamePhase
import com.dordavex.engine.Seat
import com.dordavex.engine.SpadesEngine
import java.time.Duration
import org.robolectric.Shadows.shadowOf

// Runs the main looper (viewModelScope's dispatcher) for [ms] of Robolectric's clock.
fun idle(ms: Long = 0L) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

// Waits for work on other threads (DataStore, the Firebase stand-ins) to reach the view model.
fun GameViewModel.awaitState(condition: (GameUiState) -> Boolean): GameUiState {
    repeat(500) {
        idle(10L)
        if (condition(uiState.value)) return uiState.value
        Thread.sleep(10L)
    }
    throw AssertionError("state never matched: ${uiState.value}")
}

fun GameUiState.legalLocalCards() = SpadesEngine.legalCards(
    localHand, game.currentTrick, game.settings,
    SpadesEngine.spadesBroken(game.completedTricks, game.currentTrick),
)

// Does what the table screen does until [stop]: ends the deal animation, lets South bid as a bot
// would, moves past the team bid announcement and the hand results, and asks [southPlays] for
// South's cards.
fun GameViewModel.playUntil(
    southPlays: (GameUiState) -> Unit = { playLocalCard(it.legalLocalCards().first()) },
    stop: (GameUiState) -> Boolean,
) {
    repeat(20_000) {
        val ui = uiState.value
        if (stop(ui)) return
        val game = ui.game
        when {
            game.phase == GamePhase.DEALING && ui.awaitingDealAnimationHand == game.handNumber ->
                onDealSequenceFinished(game.handNumber)
            game.phase == GamePhase.BIDDING && game.turnSeat == Seat.SOUTH ->
                placeBid(SpadesEngine.botBid(game, Seat.SOUTH, ui.botDifficulty))
            game.phase == GamePhase.TEAM_BID_ANNOUNCE -> continueFromTeamBidAnnouncement()
            game.phase == GamePhase.HAND_RESULTS -> nextHand()
            // Four cards on the table: a trick-closing card is being shown, not yet committed.
            game.phase == GamePhase.PLAYING && game.turnSeat == Seat.SOUTH && game.currentTrick.size < 4 ->
                southPlays(ui)
        }
        idle(100L)
    }
    throw AssertionError("the table never reached the expected state: ${uiState.value.game.phase}")
}
