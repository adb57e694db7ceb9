/*
 * Turns one Spades hand plus the table state into a recommended bid, an expected trick count, a
 * floor/ceiling range, a nil decision and a feature summary. evaluate groups the hand by suit once
 * and passes that map to the scoring helpers, which each return a number and append text to one
 * shared reasons list. The list therefore reads in call order. Partner, opponent and score
 * adjustments run in a fixed sequence, each seeing the expectation as already adjusted by the ones
 * before it. The result is clamped and then either turned into nil or converted to a bid by the
 * risk profile.
 */
package com.dordavex.engine

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Deterministic Spades bidding evaluator.
 *
 * Scores concrete high-card winners, spade length and hand shape, then adjusts the
 * expectation for partner bids, opponent bids, match score and bags before converting
 * it to a bid (or nil) according to the bot's risk profile.
 */
object BotBidEvaluator {
    /**
     * Produces the whole evaluation in one pass with no stored state, so equal contexts give equal
     * results and equal reason lists.
     */
    fun evaluate(context: BidContext): BidEvaluation {
        val hand = context.hand
        // Every suit gets an entry, empty when the hand has none, so the later getValue calls
        // cannot throw; cards are ordered highest pip first.
        val bySuit = Suit.entries.associateWith { suit ->
            hand.filter { it.suit == suit }.sortedByDescending { it.rank.pip }
        }
        val spadeCount = bySuit.getValue(Suit.SPADES).size
        // Shared by every helper below; the order of the calls decides the order of the
        // explanations.
        val reasons = mutableListOf<String>()

        val concreteWinnerTricks = highCardWinnerScore(bySuit, reasons)
        val spadeLengthTricks = spadeLengthBonus(spadeCount, reasons)
        val shape = shapeScore(bySuit, spadeCount, reasons)
        val nilRisk = nilRisk(context, bySuit, reasons)
        // Eight bags gives 1/3 and ten gives 1.0. This value goes only into the features and never
        // changes the expectation or the bid.
        val bagRisk = if (context.teamBags >= 8) (context.teamBags - 7) / 3.0 else 0.0
        val speculativeTricks = shape.cutPotential + spadeLengthTricks + shape.runDownPotential

        // Each adjustment receives the running total, so swapping these lines changes the result;
        // for example, the opponent boost is computed from the partner-adjusted value.
        var expected = concreteWinnerTricks + speculativeTricks - shape.longSuitPenalty
        expected += teamAdjustment(context, expected, concreteWinnerTricks, speculativeTricks, reasons)
        expected += opponentAdjustment(context, expected, concreteWinnerTricks, speculativeTricks, reasons)
        expected += scoreAdjustment(context, expected, reasons)
        // Clamping after all adjustments keeps negative shape penalties or stacked boosts inside a
        // legal trick count.
        expected = expected.coerceIn(0.0, 13.0)

        val nilThreshold = nilThreshold(context)
        // Nil needs all three conditions. With the NEVER tendency the threshold is negative
        // infinity, and nilRisk is never below zero, so nil is never chosen.
        val shouldNil = context.nilAllowed && nilRisk <= nilThreshold && expected <= 2.25
        if (shouldNil) {
            reasons += "Nil accepted: low nil risk ${format1(nilRisk)} and normal bid expectation ${format1(expected)}"
        } else if (context.nilAllowed) {
            reasons += "Nil rejected: risk ${format1(nilRisk)} or expected tricks ${format1(expected)} too high"
        }

        // Counts only concrete winners plus at most 0.75 of spade length; e.g. winners 2.3, length
        // 1.0 capped to 0.75, penalty 0.18 gives 2.87, so the floor is 2.
        val floorTricks = floor(max(0.0, concreteWinnerTricks + min(spadeLengthTricks, 0.75) - shape.longSuitPenalty)).toInt()
        // Expected 3.2 gives ceil(3.7) = 4.
        val ceilingTricks = ceil((expected + 0.5)).toInt().coerceIn(0, 13)
        val normalBid = convertExpectedToBid(expected, floorTricks, ceilingTricks, context.riskProfile, reasons)
        // A nil decision overrides the converted bid with 0; otherwise the bid stays at least 1
        // even when the expectation is near zero.
        val recommendedBid = if (shouldNil) 0 else normalBid.coerceIn(1, 13)

        val spades = bySuit.getValue(Suit.SPADES)
        val features = BidFeatures(
            spadeCount = spadeCount,
            highSpades = spades.count { it.rank.pip >= Rank.JACK.pip },
            lowSpades = spades.count { it.rank.pip <= Rank.TEN.pip },
            aceCount = hand.count { it.rank == Rank.ACE },
            kingCount = hand.count { it.rank == Rank.KING },
            queenCount = hand.count { it.rank == Rank.QUEEN },
            voidCount = shape.voidCount,
            singletonCount = shape.singletonCount,
            doubletonCount = shape.doubletonCount,
            longSuitPenalty = shape.longSuitPenalty,
            sureWinners = concreteWinnerTricks,
            likelyWinners = max(0.0, shape.runDownPotential + spadeLengthTricks),
            cutPotential = shape.cutPotential,
            nilRisk = nilRisk,
            bagRisk = bagRisk
        )
        return BidEvaluation(recommendedBid, expected, floorTricks, ceilingTricks, shouldNil, context.riskProfile, features, reasons)
    }

    /**
     * Results for the three side suits only; spades are never counted in these void, singleton or
     * doubleton totals.
     */
    private data class ShapeScore(
        val cutPotential: Double,
        val runDownPotential: Double,
        val longSuitPenalty: Double,
        val voidCount: Int,
        val singletonCount: Int,
        val doubletonCount: Int
    )

    /**
     * Scores spade honors by trump length, and each side suit's Ace/King/Queen by the
     * suit's own length and supporting honors.
     */
    private fun highCardWinnerScore(bySuit: Map<Suit, List<Card>>, reasons: MutableList<String>): Double {
        var score = 0.0
        /**
         * Adds to the running score and logs the amount, so every contribution appears in the
         * reasons.
         */
        fun add(amount: Double, reason: String) {
            score += amount
            reasons += "Added +${format2(amount)} $reason"
        }

        val spades = bySuit.getValue(Suit.SPADES)
        val spadeRanks = spades.map { it.rank }.toSet()
        if (Rank.ACE in spadeRanks) add(1.0, "for Ace of Spades as a sure winner")
        /**
         * Spade honors below the Ace gain value as trump length grows; a lone King counts 0.72, a
         * guarded one 0.92.
         */
        if (Rank.KING in spadeRanks) add(if (spades.size >= 2) 0.92 else 0.72, "for King of Spades")
        if (Rank.QUEEN in spadeRanks) add(if (spades.size >= 3) 0.72 else 0.45, "for Queen of Spades")
        if (Rank.JACK in spadeRanks) add(if (spades.size >= 4) 0.50 else 0.25, "for Jack of Spades")
        if (Rank.TEN in spadeRanks) add(0.12, "for Ten of Spades as late trump control")

        for (suit in Suit.entries) {
            if (suit == Suit.SPADES) continue
            val cards = bySuit.getValue(suit)
            val ranks = cards.map { it.rank }.toSet()

            if (Rank.ACE in ranks) {
                add(if (cards.size <= 1) 0.85 else 0.95, "for ${suit.name.lowercase()} ace")
            }
            if (Rank.KING in ranks) {
                // The first matching branch wins, so a King with its Ace counts 0.75 whatever the
                // length; K-x-x without the Ace counts 0.55 and a bare King 0.22.
                val value = when {
                    Rank.ACE in ranks -> 0.75
                    cards.size >= 3 -> 0.55
                    cards.size >= 2 -> 0.38
                    else -> 0.22
                }
                add(value, "for ${suit.name.lowercase()} king protection")
            }
            if (Rank.QUEEN in ranks) {
                // A Queen backed by both Ace and King counts 0.42; a Queen without either honor
                // needs four or more cards to count 0.18.
                val value = when {
                    Rank.ACE in ranks && Rank.KING in ranks -> 0.42
                    Rank.ACE in ranks || Rank.KING in ranks -> 0.28
                    cards.size >= 4 -> 0.18
                    else -> 0.07
                }
                add(value, "for ${suit.name.lowercase()} queen support")
            }
        }

        return score
    }

    private fun spadeLengthBonus(spadeCount: Int, reasons: MutableList<String>): Double {
        // Seven spades gives 1.80 and nine gives 2.30; zero or one spade makes this negative.
        val tricks = when (spadeCount) {
            0 -> -0.75
            1 -> -0.25
            2 -> 0.0
            3 -> 0.25
            4 -> 0.60
            5 -> 1.00
            6 -> 1.45
            else -> 1.80 + (spadeCount - 7) * 0.25
        }
        // Two spades give exactly 0.0, so neither message is logged.
        if (tricks > 0.0) reasons += "Added +${format2(tricks)} for $spadeCount spades and trump length"
        if (tricks < 0.0) reasons += "Reduced ${format2(tricks)} for only $spadeCount spades"
        return tricks
    }

    private fun shapeScore(bySuit: Map<Suit, List<Card>>, spadeCount: Int, reasons: MutableList<String>): ShapeScore {
        var cut = 0.0
        var runDown = 0.0
        var longPenalty = 0.0
        var voids = 0
        var singles = 0
        var doubles = 0
        // Scales every ruffing bonus below, so short suits are worth nothing with one spade or
        // fewer.
        val trumpQuality = when {
            spadeCount <= 1 -> 0.0
            spadeCount == 2 -> 0.35
            spadeCount == 3 -> 0.60
            spadeCount == 4 -> 0.85
            else -> 1.0
        }

        for (suit in Suit.entries) {
            if (suit == Suit.SPADES) continue
            val cards = bySuit.getValue(suit)
            val ranks = cards.map { it.rank }.toSet()
            // The spade count each case requires differs: voids need three spades, singletons two,
            // doubletons four.
            when (cards.size) {
                0 -> {
                    voids++
                    if (spadeCount >= 3) {
                        cut += 0.85 * trumpQuality
                        runDown += 0.90 * trumpQuality
                        reasons += "Added cut potential for void ${suit.name.lowercase()}"
                    }
                }
                1 -> {
                    singles++
                    if (spadeCount >= 2) {
                        cut += 0.45 * trumpQuality
                        runDown += 0.55 * trumpQuality
                        reasons += "Added cut potential for singleton ${suit.name.lowercase()}"
                    }
                }
                2 -> {
                    doubles++
                    if (spadeCount >= 4) {
                        runDown += 0.20 * trumpQuality
                        reasons += "Added run-down potential for doubleton ${suit.name.lowercase()}"
                    }
                }
            }

            // A long suit with neither Ace nor King is penalized; five cards cost 0.18, seven cost
            // 0.42, and nine or more hit the 0.65 cap.
            if (cards.size >= 5 && Rank.ACE !in ranks && Rank.KING !in ranks) {
                val penalty = min(0.65, 0.18 + (cards.size - 5) * 0.12)
                longPenalty += penalty
                reasons += "Reduced -${format2(penalty)} for long weak ${suit.name.lowercase()}"
            }
        }

        // Four spades with one void and one singleton: cut = (0.85 + 0.45) × 0.85 = 1.105, below
        // the cap of min(1.4, 1.80), so it stays.
        val maxCut = min(spadeCount * 0.35, 1.80)
        cut = min(cut, maxCut)
        runDown = min(runDown, 1.65)
        return ShapeScore(cut, runDown, longPenalty, voids, singles, doubles)
    }

    /**
     * Sums per-card honor weights, heavier in spades, then adds extra for honors in short side
     * suits and for long spades. It subtracts for many low cards and for a partner bid of four or
     * more, and floors the result at zero.
     */
    private fun nilRisk(context: BidContext, bySuit: Map<Suit, List<Card>>, reasons: MutableList<String>): Double {
        var risk = 0.0
        val hand = context.hand
        val spadeCount = bySuit.getValue(Suit.SPADES).size
        val lowCards = hand.count { it.rank.pip <= Rank.EIGHT.pip }

        for (card in hand) {
            risk += when (card.rank) {
                Rank.ACE -> if (card.suit == Suit.SPADES) 3.2 else 1.7
                Rank.KING -> if (card.suit == Suit.SPADES) 2.4 else 1.05
                Rank.QUEEN -> if (card.suit == Suit.SPADES) 1.8 else 0.55
                Rank.JACK -> if (card.suit == Suit.SPADES) 1.25 else 0.20
                Rank.TEN -> if (card.suit == Suit.SPADES) 0.70 else 0.08
                else -> 0.0
            }
        }

        for (suit in Suit.entries) {
            if (suit == Suit.SPADES) continue
            val cards = bySuit.getValue(suit)
            val ranks = cards.map { it.rank }.toSet()
            // Only the highest honor in the suit counts; it is weighted fully in a singleton,
            // halved in a doubleton and ignored at three or more cards.
            val headRisk = when {
                Rank.ACE in ranks -> 0.90
                Rank.KING in ranks -> 0.60
                Rank.QUEEN in ranks -> 0.35
                else -> 0.0
            }
            val shortFactor = when (cards.size) {
                1 -> 1.0
                2 -> 0.50
                else -> 0.0
            }
            risk += headRisk * shortFactor
        }

        // Each spade beyond two adds 0.35; each card of eight or lower beyond eight such cards
        // removes 0.18.
        risk += max(0, spadeCount - 2) * 0.35
        risk -= max(0, lowCards - 8) * 0.18
        val partnerSeat = context.partnerSeat
        // With no partner seat, or a partner who has not bid, this is null and no reduction
        // applies.
        val partnerBid = partnerSeat?.let { context.bidsSoFar[it] }
        if (partnerBid != null && partnerBid >= 4) {
            risk -= 0.25
            reasons += "Reduced nil risk because partner already bid $partnerBid"
        }
        return max(risk, 0.0)
    }

    /**
     * Partner awareness: a nil partner adds control responsibility; when partner has
     * already bid high, strong honor-backed hands keep their concrete winners' value and
     * only a marginal hand's speculative share is trimmed.
     */
    private fun teamAdjustment(
        context: BidContext,
        expected: Double,
        concreteWinnerTricks: Double,
        speculativeTricks: Double,
        reasons: MutableList<String>
    ): Double {
        // Returns no change until the partner seat is known and that partner has bid.
        val partnerSeat = context.partnerSeat ?: return 0.0
        val partnerBid = context.bidsSoFar[partnerSeat] ?: return 0.0
        if (partnerBid == 0 && context.nilAllowed) {
            reasons += "Partner bid nil; added control responsibility"
            // Not scaled by the hand's size: a fixed 0.35 once expectation reaches 2.5, otherwise
            // 0.15.
            return if (expected >= 2.5) 0.35 else 0.15
        }
        if (partnerBid >= 5) {
            if (concreteWinnerTricks >= 4.0) {
                reasons += "Partner bid $partnerBid but this hand's winners are concrete side-suit cards, kept full valuation"
                return 0.0
            }
            // Expected 3.0 with 1.5 speculative gives fraction 0.5 and trim -0.325; the max keeps
            // the divisor at least 0.1.
            val speculativeFraction = speculativeTricks / max(0.1, expected)
            val trim = (-0.15 - 0.35 * speculativeFraction).coerceIn(-0.55, -0.1)
            reasons += "Partner already bid $partnerBid; trimmed marginal hand's speculative tricks (concrete winners kept)"
            return trim
        }
        // This branch only adds an explanation; the adjustment stays zero.
        if (partnerBid <= 1 && expected >= 4.0) {
            reasons += "Partner bid low ($partnerBid); this hand's own tricks already carry the bid, no boost from a weak partner"
        }
        return 0.0
    }

    /**
     * Opponent awareness, applied only once both opponents have bid: a low opponent
     * total gives a small boost; a high total trims only a marginal hand's speculative
     * share, never a strong hand's concrete winners.
     */
    private fun opponentAdjustment(
        context: BidContext,
        expected: Double,
        concreteWinnerTricks: Double,
        speculativeTricks: Double,
        reasons: MutableList<String>
    ): Double {
        // Opponents are the seats whose team differs from the bot's own; any missing opponent bid
        // cancels the adjustment.
        val opponents = Seat.entries.filter { it.team() != context.seat.team() }
        val known = opponents.mapNotNull { context.bidsSoFar[it] }
        if (known.size < opponents.size) return 0.0
        val sum = known.sum()
        return when {
            sum <= 4 && expected >= 1.5 -> {
                // Expected 3.0 gives +0.24; from 4.375 upward the boost stays at 0.35.
                val boost = (0.08 * expected).coerceAtMost(0.35)
                reasons += "Opponents bid low ($sum total); extra tricks likely up for grabs"
                boost
            }
            sum >= 8 -> {
                if (concreteWinnerTricks >= 4.0) {
                    reasons += "Opponents already claim $sum tricks, but this hand's winners are concrete side-suit cards, kept full valuation"
                    0.0
                } else {
                    reasons += "Opponents already claim $sum tricks; trimming a marginal bid's speculative share"
                    (-0.10 - 0.25 * speculativeTricks).coerceAtLeast(-0.45)
                }
            }
            else -> 0.0
        }
    }

    /**
     * The three checks are independent and can combine; a conservative team near its target score
     * with eight bags and expected 3.0 nets -0.08.
     */
    private fun scoreAdjustment(context: BidContext, expected: Double, reasons: MutableList<String>): Double {
        var adjustment = 0.0
        if (context.opponentScore - context.teamScore >= 100 && expected >= 3.0 && context.riskProfile == BotRiskProfile.Aggressive) {
            adjustment += 0.20
            reasons += "Added +0.20 because team is behind and profile is aggressive"
        }
        if (context.teamScore >= context.targetScore - 60 && context.riskProfile == BotRiskProfile.Conservative) {
            adjustment -= 0.20
            reasons += "Reduced -0.20 near target score for conservative contract"
        }
        if (context.teamBags >= 8 && expected >= 3.0) {
            adjustment += 0.12
            reasons += "Added +0.12 near bag threshold to avoid deliberate underbidding"
        }
        return adjustment
    }

    private fun convertExpectedToBid(
        expected: Double,
        floorTricks: Int,
        ceilingTricks: Int,
        riskProfile: BotRiskProfile,
        reasons: MutableList<String>
    ): Int {
        val bid = when (riskProfile) {
            // Rounds down unless the fraction is at least 0.78 and the range allows a higher bid;
            // expected 3.8 with floor 2 and ceiling 5 bids 4.
            BotRiskProfile.Conservative -> if (expected - floor(expected) >= 0.78 && ceilingTricks > floorTricks) floor(expected).toInt() + 1 else floor(expected).toInt()
            // Rounds up from .55; 3.55 bids 4 and 3.54 bids 3.
            BotRiskProfile.Balanced -> floor(expected + 0.45).toInt()
            // In the fallback branch, 3.45 bids 4 and 3.44 bids 3.
            BotRiskProfile.Aggressive -> if (ceilingTricks >= expected.roundToInt() + 2 && expected >= 3.25) ceil(expected).toInt() else floor(expected + 0.55).toInt()
        }.coerceIn(1, 13)
        reasons += "Converted ${format1(expected)} expected tricks to bid $bid with $riskProfile profile"
        return bid
    }

    /**
     * Base tolerance comes from the nil tendency, with MATCH_DIFFICULTY deferring to the risk
     * profile. A partner bid of four or more also lowers nilRisk by 0.25, so such a partner widens
     * the nil margin by 0.5 in total.
     */
    private fun nilThreshold(context: BidContext): Double {
        val base = when (context.nilTendency) {
            PartnerNilTendency.MATCH_DIFFICULTY -> when (context.riskProfile) {
                BotRiskProfile.Conservative -> 0.95
                BotRiskProfile.Balanced -> 1.15
                BotRiskProfile.Aggressive -> 1.55
            }
            PartnerNilTendency.NEVER -> Double.NEGATIVE_INFINITY
            PartnerNilTendency.BALANCED -> 1.15
            PartnerNilTendency.EAGER -> 1.75
        }
        val partnerSeat = context.partnerSeat
        // A missing partner seat or an absent partner bid counts as 0, which gives no support
        // bonus.
        val partnerBid = partnerSeat?.let { context.bidsSoFar[it] } ?: 0
        val supportBonus = if (partnerBid >= 4) 0.25 else 0.0
        return base + supportBonus
    }
}

/**
 * Uses the default locale, so the decimal separator in the reasons follows the device settings.
 */
private fun format2(value: Double): String = String.format("%.2f", value)

private fun format1(value: Double): String = String.format("%.1f", value)

/**
 * Returns the seat across the table, pairing North with South and East with West.
 */
internal fun partnerOf(seat: Seat): Seat = when (seat) {
    Seat.NORTH -> Seat.SOUTH
    Seat.SOUTH -> Seat.NORTH
    Seat.EAST -> Seat.WEST
    Seat.WEST -> Seat.EAST
}
