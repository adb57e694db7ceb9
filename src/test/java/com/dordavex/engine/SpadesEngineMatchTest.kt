/*
 * Drives whole local matches through SpadesEngine's phase functions and checks what they produce.
 * The step helper maps each GamePhase to the one engine call that moves it on, choosing bot bids
 * and cards for the seat that must act. Each test feeds every returned GameState back into step.
 * One test runs a seeded bot match to its result, one plays South by hand to check that a bid and
 * a card are refused, and one checks the partner preview for each preset.
 */
package com.dordavex.engine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The jobs of a local match, driven phase by phase the way GameViewModel's automation loop does. */
class SpadesEngineMatchTest {

    /**
     * Settings of the first partner preset, passed to every bot bid and card choice made through
     * step.
     */
    private val northSettings = PartnerBotPresets.all.first().settings

    /** One automation step; South is a bot too unless [southByHand] stops the loop at South's turns. */
    private fun step(state: GameState, difficulty: BotDifficulty, southByHand: Boolean = false): GameState? =
        when (state.phase) {
            GamePhase.DEALING -> SpadesEngine.beginBidding(state)
            // With southByHand, step returns null at South's bidding or playing turn, which hands
            // control back to the caller, who must then act for South.
            GamePhase.BIDDING -> if (southByHand && state.turnSeat == Seat.SOUTH) null else
                SpadesEngine.placeBid(state, state.turnSeat, SpadesEngine.botBid(state, state.turnSeat, difficulty, northSettings))
            GamePhase.BID_REVEAL -> SpadesEngine.showTeamBidAnnouncement(state)
            GamePhase.TEAM_BID_ANNOUNCE -> SpadesEngine.beginPlay(state)
            GamePhase.TURN_START -> SpadesEngine.beginTurn(state)
            GamePhase.PLAYING -> if (southByHand && state.turnSeat == Seat.SOUTH) null else
                SpadesEngine.playCard(state, state.turnSeat, SpadesEngine.botPlayCard(state, state.hands.getValue(state.turnSeat), difficulty, northSettings))
            GamePhase.TRICK_RESOLVING -> SpadesEngine.resolveTrick(state)
            GamePhase.HAND_RESULTS -> SpadesEngine.beginRoundTransition(state)
            GamePhase.ROUND_TRANSITION -> SpadesEngine.finishRoundTransition(state)
            // MATCH_RESULTS, like any phase not listed here, falls to else and yields null, so
            // callers that unwrap with !! must stop before reaching it.
            GamePhase.GAME_OVER -> SpadesEngine.showMatchResults(state)
            else -> null
        }

    @Test
    fun seededBotMatchPlaysToItsResult() {
        var state = SpadesEngine.startNewGame(GameSettings(targetScore = 300, momentumEnabled = true), seed = 42L)
        var hands = 0
        var explained = 0
        // The cap of sixty hands makes a match that never ends fail the assertion below instead of
        // looping forever.
        while (state.phase != GamePhase.MATCH_RESULTS && hands < 60) {
            if (state.phase == GamePhase.PLAYING && state.turnSeat == Seat.SOUTH) {
                // This card is chosen only to ask for an explanation; step makes its own choice,
                // with its own arguments, of the card actually played.
                val card = SpadesEngine.botPlayCard(state, state.hands.getValue(Seat.SOUTH), BotDifficulty.HARD)
                if (SpadesEngine.explainSouthPlay(state, card) != null) explained++
            }
            // The !! fails the test if any phase reached before MATCH_RESULTS has no step.
            val next = step(state, BotDifficulty.HARD)!!
            // A changed handNumber marks a fresh deal: the dealer must move one seat on, and all
            // 52 cards must be back in the four hands.
            if (next.handNumber != state.handNumber) {
                hands++
                assertEquals(state.dealerSeat.next(), next.dealerSeat)
                assertEquals(52, next.hands.values.sumOf { it.size })
            }
            state = next
        }
        assertEquals(GamePhase.MATCH_RESULTS, state.phase)
        // The winning team must have reached the target of 300 set above.
        assertTrue(state.teamScores.getValue(state.winner!!) >= 300)
        assertTrue("plays explained: $explained", explained > 0)
    }

    @Test
    fun southBidsAndAnIllegalCardIsRefused() {
        var state = SpadesEngine.startNewGame(GameSettings(), seed = 7L)
        // South is played by hand from the start, so bots bid until it is South's turn to bid.
        while (state.phase != GamePhase.BIDDING || state.turnSeat != Seat.SOUTH) state = step(state, BotDifficulty.MEDIUM, true)!!
        // A bid of 14 is more than the 13 tricks a hand holds, so it must be refused.
        assertThrows(IllegalArgumentException::class.java) { SpadesEngine.placeBid(state, Seat.SOUTH, 14) }
        state = SpadesEngine.placeBid(state, Seat.SOUTH, 3)
        assertEquals(3, state.bids[Seat.SOUTH])

        // Play on until South must follow a suit while holding other suits too.
        while (true) {
            // A null step means South must play. The run block either ends the test through
            // return, which leaves the whole function because run is inline, or yields the state
            // after South's first legal card.
            state = step(state, BotDifficulty.MEDIUM, true) ?: run {
                val hand = state.hands.getValue(Seat.SOUTH)
                val legal = SpadesEngine.legalCards(hand, state.currentTrick, state.settings,
                    SpadesEngine.spadesBroken(state.completedTricks, state.currentTrick))
                // When every card is legal, illegal is null and South just plays its first legal
                // card, so the loop goes on to the next turn.
                val illegal = hand.firstOrNull { it !in legal }
                if (illegal != null) {
                    val error = assertThrows(IllegalArgumentException::class.java) { SpadesEngine.playCard(state, Seat.SOUTH, illegal) }
                    assertEquals("Illegal card play.", error.message)
                    val played = SpadesEngine.playCard(state, Seat.SOUTH, legal.first())
                    // The accepted play must take that card out of South's hand.
                    assertTrue(legal.first() !in played.hands.getValue(Seat.SOUTH))
                    return
                }
                SpadesEngine.playCard(state, Seat.SOUTH, legal.first())
            }
        }
    }

    @Test
    fun partnerPreviewLeadsFromTheSampleHand() {
        // Seed 5 deals the same sample hand on every run.
        val hand = PartnerBotPreview.dealSampleHand(5L)
        PartnerBotPresets.all.forEach { preset ->
            val preview = PartnerBotPreview.preview(hand, preset.settings, BotDifficulty.MEDIUM)
            assertTrue(preview.openingLeadCard in hand)
            // Each preset's recommended bid must lie between nil and all 13 tricks.
            assertTrue(preview.bidEvaluation.recommendedBid in 0..13)
        }
    }
}
