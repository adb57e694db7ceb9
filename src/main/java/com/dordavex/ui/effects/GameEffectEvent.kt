/*
 * Defines a closed set of immutable event records for card-table moments, such as plays,
 * trick-winner changes, bidding, scoring, nil outcomes and hand or game milestones. Every record
 * carries a Long id next to its payload. Because the interface is sealed, a Kotlin when over
 * GameEffectEvent can list every subtype without an else branch. Adding a subtype therefore makes
 * each such exhaustive when fail to compile until it handles the new case.
 */
package com.dordavex.ui.effects

import com.dordavex.engine.Card
import com.dordavex.engine.MomentumEvaluator
import com.dordavex.engine.Seat
import com.dordavex.engine.Suit

sealed interface GameEffectEvent {
    /**
     * Each subtype declares id in its primary constructor, so data-class equality includes it: two
     * events with identical payloads but different ids are not equal.
     */
    val id: Long

    data class CardPlayed(
        override val id: Long,
        val seat: Seat,
        val card: Card,
        val isHuman: Boolean,
    ) : GameEffectEvent

    /**
     * previousWinner may be null, so any code that reads it must handle a cut with no earlier
     * winner recorded.
     */
    data class CutPlayed(
        override val id: Long,
        val seat: Seat,
        val card: Card,
        val previousWinner: Seat?,
    ) : GameEffectEvent

    data class OvercutPlayed(
        override val id: Long,
        val seat: Seat,
        val card: Card,
        val beatenSeat: Seat?,
    ) : GameEffectEvent

    data class SloughPlayed(
        override val id: Long,
        val seat: Seat,
        val card: Card,
        val ledSuit: Suit,
    ) : GameEffectEvent

    /**
     * WinnerChangeReason is not imported, so it resolves from this same package; unlike TrickWon,
     * winningCard here is never null.
     */
    data class CurrentWinnerChanged(
        override val id: Long,
        val previousWinner: Seat?,
        val newWinner: Seat,
        val winningCard: Card,
        val reason: WinnerChangeReason,
    ) : GameEffectEvent

    /**
     * winningCard is nullable here, so a trick win can be reported without a card.
     */
    data class TrickWon(
        override val id: Long,
        val winner: Seat,
        val winningCard: Card?,
    ) : GameEffectEvent

    data class LeadSuitEstablished(
        override val id: Long,
        val leader: Seat,
        val suit: Suit,
        val card: Card,
    ) : GameEffectEvent

    data class HandStarted(
        override val id: Long,
        val dealerSeat: Seat,
        val handNumber: Int,
    ) : GameEffectEvent

    /**
     * Only fromSeat may be null; toSeat is always required.
     */
    data class DealerPassed(
        override val id: Long,
        val fromSeat: Seat?,
        val toSeat: Seat,
    ) : GameEffectEvent

    data class BidLocked(
        override val id: Long,
        val seat: Seat,
        val bid: Int,
    ) : GameEffectEvent

    data class BidRevealedForSeat(
        override val id: Long,
        val seat: Seat,
        val bid: Int,
        val isPartner: Boolean,
        val isHuman: Boolean,
        val revealDelayMs: Long,
    ) : GameEffectEvent

    /**
     * positive is stored on its own and is not derived from the sign of delta, so the class does
     * not keep the two in agreement.
     */
    data class ScoreDelta(
        override val id: Long,
        val label: String,
        val delta: Int,
        val positive: Boolean,
    ) : GameEffectEvent

    data class RoundComplete(
        override val id: Long,
        val madeContract: Boolean,
        val playerTeamDelta: Int,
    ) : GameEffectEvent

    data class GameOver(
        override val id: Long,
        val playerWon: Boolean,
    ) : GameEffectEvent

    data class BostonAchieved(
        override val id: Long,
        val teamLabel: String,
        val isPlayerTeam: Boolean,
    ) : GameEffectEvent

    data class BagWarning(
        override val id: Long,
        val teamLabel: String,
        val bags: Int,
        val threshold: Int,
    ) : GameEffectEvent

    data class BagPenalty(
        override val id: Long,
        val teamLabel: String,
        val penalty: Int,
    ) : GameEffectEvent

    data class NilResult(
        override val id: Long,
        val seat: Seat,
        val success: Boolean,
        val isLocalSide: Boolean,
    ) : GameEffectEvent

    data class NilBroken(
        override val id: Long,
        val seat: Seat,
        val trickNumber: Int,
    ) : GameEffectEvent

    data class NilStillAlive(
        override val id: Long,
        val seat: Seat,
        val tricksRemaining: Int,
    ) : GameEffectEvent

    /**
     * contractMade and oneAway are supplied by the caller rather than computed from tricks and
     * bid.
     */
    data class ContractProgressChanged(
        override val id: Long,
        val teamLabel: String,
        val tricks: Int,
        val bid: Int,
        val contractMade: Boolean,
        val oneAway: Boolean,
    ) : GameEffectEvent

    /**
     * BidGraded and PlayGraded have the same fields, so only the class tells them apart;
     * data-class equals checks the class, so one never equals the other.
     */
    data class BidGraded(
        override val id: Long,
        val grade: MomentumEvaluator.PlayGrade,
        val label: String,
    ) : GameEffectEvent

    data class PlayGraded(
        override val id: Long,
        val grade: MomentumEvaluator.PlayGrade,
        val label: String,
    ) : GameEffectEvent

    /**
     * ledSuit and isLeading are independent values, and nothing here ties a null suit to leading.
     */
    data class HumanTurnStarted(
        override val id: Long,
        val ledSuit: Suit?,
        val isLeading: Boolean,
    ) : GameEffectEvent
}
