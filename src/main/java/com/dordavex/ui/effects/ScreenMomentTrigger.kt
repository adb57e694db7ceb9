/*
 * Models one-off screen effects as a sealed set of event payloads, each carrying an id plus the
 * seat, team, card or style its effect needs; since the set is closed, a when over a trigger can
 * be checked for exhaustiveness.
 */
package com.dordavex.ui.effects

import com.dordavex.engine.Card
import com.dordavex.engine.Seat
import com.dordavex.engine.Team

sealed interface ScreenMomentTrigger {
    /**
     * Data class equality includes id, so two triggers with the same payload but different ids
     * compare unequal and stay distinct events.
     */
    val id: Long

    data class Vignette(override val id: Long, val tone: VignetteTone) : ScreenMomentTrigger
    data class Confetti(override val id: Long, val style: ConfettiStyle) : ScreenMomentTrigger
    data class LeadFlip(override val id: Long, val newLeader: Team) : ScreenMomentTrigger
    data class SpadesBroken(override val id: Long, val brokenBy: Seat) : ScreenMomentTrigger
    data class NilCrushed(override val id: Long, val seat: Seat) : ScreenMomentTrigger
    data class Posterized(override val id: Long, val beatenSeat: Seat, val cutter: Seat) : ScreenMomentTrigger
    data class Boston(override val id: Long, val isPlayerTeam: Boolean) : ScreenMomentTrigger
    data class BuzzerBeater(override val id: Long, val winner: Seat) : ScreenMomentTrigger
    data class CheapTrick(override val id: Long, val winner: Seat, val card: Card) : ScreenMomentTrigger
}
