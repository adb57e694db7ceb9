package com.dordavex.viewmodel

import com.dordavex.engine.Card
import com.dordavex.engine.GamePhase
import com.dordavex.engine.GameState
import com.dordavex.engine.PlayedCard
import com.dordavex.engine.Seat

/**
 * The game-state fields a visible card play depends on. Committing the play
 * after one of these changes would apply the wrong card or turn to the
 * current game.
 */
internal data class PlayCommitGuard(
    val handNumber: Int,
    val phase: GamePhase,
    val turnSeat: Seat,
    val currentTrick: List<PlayedCard>,
    val pendingSeat: Seat?,
    val pendingCard: Card?,
    val seat: Seat,
    val card: Card
) {
    /**
     * Every captured field must still be equal. currentTrick is compared as a whole list, so one
     * card added to the trick fails the match. The card must still be in the seat's hand, and a
     * missing hand counts as empty.
     */
    fun matches(game: GameState): Boolean =
        game.handNumber == handNumber &&
            game.phase == phase &&
            game.turnSeat == turnSeat &&
            game.currentTrick == currentTrick &&
            game.pendingSeat == pendingSeat &&
            game.pendingCard == pendingCard &&
            card in game.hands[seat].orEmpty()

    companion object {
        fun from(game: GameState, seat: Seat, card: Card): PlayCommitGuard =
            PlayCommitGuard(
                handNumber = game.handNumber,
                phase = game.phase,
                turnSeat = game.turnSeat,
                currentTrick = game.currentTrick,
                pendingSeat = game.pendingSeat,
                pendingCard = game.pendingCard,
                seat = seat,
                card = card
            )
    }
}
