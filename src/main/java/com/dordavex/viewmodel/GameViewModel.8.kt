package com.dordavex.viewmodel

import androidx.lifecycle.ViewModel
import com.dordavex.engine.Card
import com.dordavex.engine.GamePhase
import com.dordavex.engine.GameState
import com.dordavex.engine.PlayedCard
import com.dordavex.engine.Seat
import com.dordavex.engine.Suit
import com.dordavex.engine.suitDisplayOrder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GameViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(
        GameUiState(
            hasSavedGame = savedGameRoom != null,
            savedBids = savedGameRoom?.game?.bids ?: emptyMap(),
            aiLevels = savedGameRoom?.aiLevels ?: emptyMap(),
            savedScoreboard = savedGameRoom?.scoreboard ?: com.dordavex.engine.emptyScoreboard(),
        ),
    )

    private fun showMessage(message: String) {
        _uiState.update { it.copy(message = message) }
    }

    // A trick-closing play is shown first and committed after the reveal delay;
    // the commit is cancelled if the game moved on in the meantime.
    private suspend fun commitCardWithReveal(
        snapshot: GameUiState,
        seat: Seat,
        card: Card,
        commit: (GameState) -> GameState,
    ): GameState {
        // A play awaiting confirmation is previewed as a normal play so the trick-closing check
        // and preview apply.
        val previewBase = if (snapshot.game.phase == GamePhase.CONFIRM_PLAY) {
            snapshot.game.copy(phase = GamePhase.PLAYING)
        } else {
            snapshot.game
        }
        val guard = PlayCommitGuard.from(snapshot.game, seat, card)
        // Three cards already down means this card is the fourth and closes the trick.
        val isTrickClosingPlay = previewBase.phase == GamePhase.PLAYING && previewBase.currentTrick.size == 3
        val expectedPreview = if (isTrickClosingPlay) {
            previewTrickClosure(previewBase, seat, card)
        } else {
            null
        }

        if (isTrickClosingPlay) {
            _uiState.update { it.copy(game = expectedPreview ?: previewBase, message = null) }
            delay(snapshot.trickCloseSpeed.revealDelayMs)
        }

        val latest = _uiState.value
        // Leaving for the menu during the reveal cancels the commit.
        if (latest.inMenu) throw CancellationException("Play changed before animation completed.")
        return if (expectedPreview != null) {
            // Any state change during the delay, not just a different play, makes the state differ
            // from the preview and cancels the commit.
            if (latest.game != expectedPreview) throw CancellationException("Play changed before animation completed.")
            // Commit against the pre-preview state, because the latest state already shows the
            // fourth card, so applying the play to it would add the card twice.
            commit(snapshot.game)
        } else {
            if (!guard.matches(latest.game)) throw CancellationException("Play changed before animation completed.")
            commit(latest.game)
        }
    }

    private fun previewTrickClosure(game: GameState, seat: Seat, card: Card): GameState {
        val nextHand = (game.hands[seat] ?: emptyList()).filter { it != card }
        return game.copy(
            turnSeat = seat,
            hands = game.hands + (seat to nextHand),
            pendingPlay = null,
            currentTrick = game.currentTrick + PlayedCard(seat, card),
        )
    }

    private fun seatLabel(seat: Seat): String = when (seat) {
        Seat.NORTH -> "North"
        Seat.EAST -> "East"
        Seat.SOUTH -> "You"
        Seat.WEST -> "West"
    }

    /**
     * Prefers the led suit on the local player's turn, then the current suit, then the first held
     * suit in display order; null for an empty hand.
     */
    private fun preferredExpandedSuit(game: GameState, currentExpanded: Suit?): Suit? {
        val localHand = game.hands[Seat.SOUTH].orEmpty()
        if (localHand.isEmpty()) return null
        if (game.phase == GamePhase.PLAYING && game.turnSeat == Seat.SOUTH) {
            val leadSuit = game.currentTrick.firstOrNull()?.card?.suit
            if (leadSuit != null && localHand.any { it.suit == leadSuit }) return leadSuit
        }
        if (currentExpanded != null && localHand.any { it.suit == currentExpanded }) return currentExpanded
        return suitDisplayOrder.firstOrNull { suit -> localHand.any { it.suit == suit } }
    }

    companion object {}
}
