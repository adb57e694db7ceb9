/*
 * Checks SpadesEngine's rules one function at a time on hand-built states and cards, without
 * playing a match. The score helper builds a GameState that holds only the finished hand's bids,
 * tricks and running totals, and passes it to applyHandScore. Each scoring case then reads its
 * answer from the returned state or its lastHandScore. The other tests call legalCards,
 * spadesBroken and determineTrickWinner directly, and drive four bot bids on each seeded deal.
 */
package com.dordavex.engine

import com.dordavex.engine.Seat.EAST
import com.dordavex.engine.Seat.NORTH
import com.dordavex.engine.Seat.SOUTH
import com.dordavex.engine.Seat.WEST
import com.dordavex.engine.Team.EAST_WEST
import com.dordavex.engine.Team.NORTH_SOUTH
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the match rests on: scoring branches, legal cards, trick winner, bot bid range. */
class SpadesRulesTest {

    /**
     * Card's constructor takes the suit first; this helper takes the rank first, the way cards are
     * named.
     */
    private fun card(rank: Rank, suit: Suit) = Card(suit, rank)
    private fun team(ns: Int, ew: Int) = mapOf(NORTH_SOUTH to ns, EAST_WEST to ew)

    /** Scores a finished hand; bids and tricks are listed N, E, S, W. */
    private fun score(
        bids: List<Int>,
        tricks: List<Int>,
        settings: GameSettings = GameSettings(),
        scores: Map<Team, Int> = team(0, 0),
        bags: Map<Team, Int> = team(0, 0),
        streaks: Map<Team, Int> = team(0, 0),
    ): GameState = SpadesEngine.applyHandScore(
        GameState(
            settings = settings,
            bids = Seat.entries.zip(bids).toMap(),
            tricksTaken = Seat.entries.zip(tricks).toMap(),
            teamScores = scores,
            teamBags = bags,
            teamSetStreaks = streaks,
        )
    )

    @Test
    fun scoringBranches() {
        // Made with overtricks (N+S bid 5, take 7) and set (E+W bid 8, take 6).
        var hand = score(listOf(3, 4, 2, 4), listOf(4, 3, 3, 3)).lastHandScore!!
        // North-South bid 3+2 = 5 and took 4+3 = 7, so 5 × 10 = 50 plus 2 overtrick points gives
        // 52. East-West bid 8, took only 6, and lose 8 × 10.
        assertEquals(team(52, -80), hand.handPoints)
        assertEquals(team(2, 0), hand.handBags)
        assertEquals(mapOf(NORTH_SOUTH to false, EAST_WEST to true), hand.setTeams)

        // Bag penalty: 8 carried + 5 gained = 13 -> -100 and 3 bags left.
        val bagged = score(listOf(2, 3, 2, 3), listOf(5, 2, 4, 2), bags = team(8, 0))
        // North-South bid 2+2 = 4 and took 5+4 = 9, which scores 45 with 5 bags. The carried bags
        // reach 13; the penalty removes 10 of them and 100 points.
        assertEquals(3, bagged.teamBags[NORTH_SOUTH])
        assertEquals(45 - 100, bagged.teamScores[NORTH_SOUTH])
        assertEquals(100, bagged.lastHandScore!!.bagPenaltyPoints[NORTH_SOUTH])
        // With the penalty off, bags only accumulate: all 13 stay.
        assertEquals(13, score(listOf(2, 3, 2, 3), listOf(5, 2, 4, 2), GameSettings(bagPenaltyEnabled = false), bags = team(8, 0)).teamBags[NORTH_SOUTH])

        // Nil: North's nil made (+100), East's nil failed (-100).
        hand = score(listOf(0, 0, 4, 4), listOf(0, 1, 5, 7)).lastHandScore!!
        assertEquals(team(100, -100), hand.nilDelta)
        // South bid 4 and took 5, so 40 + 1 is added to North's 100, giving 141. East's failed-nil
        // trick counts with West's 7 against West's bid of 4, making 4 overtricks: 40 + 4, minus
        // the 100.
        assertEquals(team(141, -100 + 40 + 4), hand.handPoints)

        // Boston: all 13 tricks add the board bonus.
        hand = score(listOf(6, 2, 5, 2), listOf(7, 0, 6, 0), GameSettings(bostonBonusPoints = 200)).lastHandScore!!
        // North-South bid 11 and took all 13, scoring 110 for the bid plus 2 overtricks plus the
        // 200 bonus. East and West each bid 2 and took none.
        assertEquals(200, hand.bostonBonus[NORTH_SOUTH])
        assertEquals(110 + 2 + 200, hand.handPoints[NORTH_SOUTH])

        // Set streak: a third set in a row loses the match outright, even with the higher score.
        val streakRule = GameSettings(setStreakAutoLoseThreshold = SetStreakAutoLoseThreshold.THREE)
        // East-West bid 10 and take only 5. This is their third set after a streak of 2, which
        // reaches the THREE threshold.
        val lost = score(listOf(3, 5, 3, 5), listOf(4, 2, 4, 3), streakRule, scores = team(0, 300), streaks = team(0, 2))
        assertEquals(NORTH_SOUTH, lost.winner)
        assertEquals(GamePhase.GAME_OVER, lost.phase)
        // With default settings the identical hand leaves winner null, so here only the threshold
        // setting ends the match.
        assertNull(score(listOf(3, 5, 3, 5), listOf(4, 2, 4, 3), scores = team(0, 300), streaks = team(0, 2)).winner)

        // Target score ends the match; below it the hand leads on to the next.
        val won = score(listOf(3, 3, 3, 3), listOf(4, 3, 3, 3), scores = team(470, 100))
        assertEquals(NORTH_SOUTH, won.winner)
        val goesOn = score(listOf(3, 3, 3, 3), listOf(4, 3, 3, 3), scores = team(400, 100))
        // Below the target the phase stops at HAND_RESULTS rather than GAME_OVER.
        assertEquals(GamePhase.HAND_RESULTS, goesOn.phase)
        assertNull(goesOn.winner)
    }

    @Test
    fun legalCardsAndTrickWinner() {
        // The spade is first in this hand, so drop(1) and take(1) below pick out exactly the
        // non-spades and the spade.
        val hand = listOf(card(Rank.ACE, Suit.SPADES), card(Rank.TWO, Suit.HEARTS), card(Rank.KING, Suit.HEARTS), card(Rank.FIVE, Suit.CLUBS))
        val heartLead = listOf(PlayedCard(WEST, card(Rank.TEN, Suit.HEARTS)))
        val diamondLead = listOf(PlayedCard(WEST, card(Rank.TEN, Suit.DIAMONDS)))
        val strict = GameSettings(spadesCanLeadAnytime = false)
        // A hand holding hearts must follow a heart lead.
        assertEquals(hand.filter { it.suit == Suit.HEARTS }, SpadesEngine.legalCards(hand, heartLead, strict, false))
        // A hand void in diamonds may play any card, the spade included.
        assertEquals(hand, SpadesEngine.legalCards(hand, diamondLead, strict, false))
        // On a lead, with spades unbroken and spadesCanLeadAnytime off, the ace of spades is
        // withheld.
        assertEquals(hand.drop(1), SpadesEngine.legalCards(hand, emptyList(), strict, spadesBroken = false))
        assertEquals(hand, SpadesEngine.legalCards(hand, emptyList(), strict, spadesBroken = true))
        // A hand holding nothing but spades may still lead one.
        assertEquals(hand.take(1), SpadesEngine.legalCards(hand.take(1), emptyList(), strict, spadesBroken = false))
        // A spade in any completed trick breaks spades, even while the current trick is empty.
        assertTrue(SpadesEngine.spadesBroken(listOf(heartLead + PlayedCard(NORTH, card(Rank.TWO, Suit.SPADES))), emptyList()))

        val trick = listOf(
            PlayedCard(NORTH, card(Rank.NINE, Suit.HEARTS)),
            PlayedCard(EAST, card(Rank.ACE, Suit.CLUBS)),
            PlayedCard(SOUTH, card(Rank.QUEEN, Suit.HEARTS)),
            PlayedCard(WEST, card(Rank.TEN, Suit.HEARTS)),
        )
        // The queen is the highest heart; the ace of clubs is off suit and cannot win.
        assertEquals(SOUTH, SpadesEngine.determineTrickWinner(trick, Suit.HEARTS))
        val cut = trick.take(3) + PlayedCard(WEST, card(Rank.TWO, Suit.SPADES))
        // Any spade, even the two, beats every card of the led suit.
        assertEquals(WEST, SpadesEngine.determineTrickWinner(cut, Suit.HEARTS))
    }

    @Test
    fun botBidsStayInTheAllowedRange() {
        // Covers every difficulty, with nil both on and off, across six seeded deals.
        for (difficulty in BotDifficulty.entries) for (nil in listOf(true, false)) for (seed in 1L..6L) {
            var state = SpadesEngine.beginBidding(
                SpadesEngine.startNewGame(GameSettings(nilEnabled = nil, boardMinTeamBid = 4), seed)
            )
            // Four bids, taken from whichever seat's turn it is, complete the round; after the
            // fourth the phase must be BID_REVEAL.
            repeat(4) {
                val seat = state.turnSeat
                val bid = SpadesEngine.botBid(state, seat, difficulty)
                assertTrue("$difficulty nil=$nil seed=$seed bid=$bid", bid in SpadesEngine.availableBidsForSeat(state, seat))
                state = SpadesEngine.placeBid(state, seat, bid)
            }
            assertEquals(GamePhase.BID_REVEAL, state.phase)
        }
    }
}
