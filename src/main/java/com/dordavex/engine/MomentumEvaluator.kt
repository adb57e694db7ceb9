/*
 * Grades a human player's bids and card plays against the bot evaluators, and turns a finished
 * hand into team momentum that then biases which deal comes next. Card plays are scored by
 * rerunning BotPlayEvaluator and placing the played card's score between the worst and best legal
 * cards. Bids are compared with BotBidEvaluator's recommended bid. evaluateHandMomentum combines
 * South's bid and play quality with set bonuses into per-team deltas and decays the stored
 * momentum. selectHandSeed then reads that momentum, plus the last hand's South skill delta, to
 * weight a few candidate shuffle seeds. The object keeps no mutable state, and every input arrives
 * through its parameters.
 */
package com.dordavex.engine

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max

object MomentumEvaluator {

    /**
     * Grades are ordered worst to best, so a higher ordinal means a better play; classifyCardPlay
     * relies on this order.
     */
    enum class PlayGrade { BLUNDER, MISTAKE, GOOD, GREAT }

    /**
     * betterCard and betterReason are both null when the played card already had the top final
     * score.
     */
    data class CardPlayExplanation(
        val actualReason: String,
        val betterCard: Card?,
        val betterReason: String?,
    )

    enum class BidReadTier { CAUTIOUS, BOLD }

    /**
     * rawDelta is this hand's contribution per team, and updatedMomentum is the decayed, clamped
     * running total. southSkillDelta keeps South's bid-plus-play part so that the next seed
     * selection can read it.
     */
    data class MomentumHandResult(
        val rawDelta: Map<Team, Double>,
        val updatedMomentum: Map<Team, Double>,
        val southSkillDelta: Double = 0.0,
    )

    /**
     * ratio places the card between the worst (0.0) and best (1.0) scores, and gapFromBest is the
     * raw score distance to the best card.
     */
    private data class CardAccuracy(val ratio: Double, val gapFromBest: Double)

    /**
     * Returns null when no profile yields an accuracy, for example when only one card is playable
     * or every card scores the same.
     */
    fun classifyCardPlay(context: BotPlayContext, actualCard: Card): PlayGrade? {
        /**
         * The same position is graded once under each risk profile, so a play that suits any
         * playing style is recognised.
         */
        val grades = BotRiskProfile.entries.mapNotNull { profile ->
            val accuracy = accuracyDetail(context.copy(riskProfile = profile), actualCard)
                ?: return@mapNotNull null
            classifyAccuracy(accuracy)
        }
        /**
         * The most favourable grade across profiles wins. For example, MISTAKE under one profile
         * and GOOD under another gives GOOD.
         */
        return grades.maxByOrNull { it.ordinal }
    }

    fun explainCardPlay(context: BotPlayContext, actualCard: Card): CardPlayExplanation? {
        // A profile with no accuracy scores -1.0, so it can never beat a real ratio, which is
        // always at least 0.0. The explanation is then drawn from the profile under which the
        // actual card looked best.
        val bestProfile = BotRiskProfile.entries.maxByOrNull { profile ->
            accuracyDetail(context.copy(riskProfile = profile), actualCard)?.ratio ?: -1.0
        } ?: context.riskProfile
        val evaluation = BotPlayEvaluator.evaluate(context.copy(riskProfile = bestProfile))

        val actualTrace = evaluation.traces.firstOrNull { it.card == actualCard } ?: return null
        val best = evaluation.traces.maxByOrNull { it.finalScore } ?: return null

        // The adjustment with the largest magnitude, whether positive or negative, is treated as
        // the main reason behind the card's score.
        val actualReason = actualTrace.adjustments
            .maxByOrNull { abs(it.delta) }
            ?.reason ?: "no strong signal either way"

        if (best.card == actualCard) {
            return CardPlayExplanation(actualReason, betterCard = null, betterReason = null)
        }

        val betterReason = best.adjustments
            .maxByOrNull { abs(it.delta) }
            ?.reason ?: "a stronger positional read"

        return CardPlayExplanation(
            actualReason = actualReason,
            betterCard = best.card,
            betterReason = betterReason,
        )
    }

    /**
     * Returns null for a nil bid, and also when the bid falls within two books of at least one
     * profile's recommendation.
     */
    fun classifyBidRead(hand: List<Card>, actualBid: Int, settings: GameSettings): BidReadTier? {
        if (actualBid == 0) return null
        // A bid reads as bold or cautious only when it differs from every profile's recommendation.
        val diffs = BotRiskProfile.entries.map { profile ->
            actualBid - recommendedBidFor(hand, settings, profile)
        }
        return when {
            // For example, recommendations of 3, 4 and 4 with a bid of 6 give diffs of 3, 2 and 2;
            // the minimum is 2, so the read is BOLD.
            diffs.min() >= BOLD_BID_BOOKS -> BidReadTier.BOLD
            diffs.max() <= -CAUTIOUS_BID_BOOKS -> BidReadTier.CAUTIOUS
            else -> null
        }
    }

    /**
     * The text always describes the bid as bold and measures it only against the Balanced
     * profile's recommendation.
     */
    fun explainBidRead(hand: List<Card>, actualBid: Int, settings: GameSettings): String {
        val balancedBid = recommendedBidFor(hand, settings, BotRiskProfile.Balanced)
        return "Bid $actualBid against a hand valued at about $balancedBid tricks - a bold, aggressive read."
    }

    /**
     * Bids are always evaluated from HUMAN_SEAT, so the hand passed in is treated as South's.
     */
    private fun recommendedBidFor(
        hand: List<Card>,
        settings: GameSettings,
        profile: BotRiskProfile,
    ): Int = BotBidEvaluator.evaluate(
        BidContext(
            seat = HUMAN_SEAT,
            hand = hand,
            targetScore = settings.targetScore,
            nilAllowed = settings.nilEnabled,
            riskProfile = profile,
        ),
    ).recommendedBid

    /**
     * Returns null when the choice is forced, when the played card has no score, or when every
     * score is equal, because max minus min would then be zero.
     */
    private fun accuracyDetail(context: BotPlayContext, actualCard: Card): CardAccuracy? {
        if (context.playableCards.size <= 1) return null

        val evaluation = BotPlayEvaluator.evaluate(context)
        val scores = evaluation.cardScores.values
        val max = scores.max()
        val min = scores.min()
        val actualScore = evaluation.cardScores[actualCard] ?: return null

        if (max <= min) return null

        // For example, scores of 2, 5 and 8 with the actual card at 5 give a ratio of 0.5 and a
        // gap of 3.0.
        return CardAccuracy(
            ratio = ((actualScore - min) / (max - min)),
            gapFromBest = max - actualScore,
        )
    }

    /**
     * Branch order matters. A gap of 0.35 or less is GREAT whatever the ratio. A low ratio is only
     * a BLUNDER when the gap is also at least 1.2; for example, ratio 0.1 with gap 1.0 is a
     * MISTAKE.
     */
    private fun classifyAccuracy(accuracy: CardAccuracy): PlayGrade = when {
        accuracy.gapFromBest <= NEAR_BEST_ABSOLUTE_GAP -> PlayGrade.GREAT
        accuracy.ratio >= GREAT_RATIO_THRESHOLD -> PlayGrade.GREAT
        accuracy.ratio >= GOOD_RATIO_THRESHOLD -> PlayGrade.GOOD
        accuracy.ratio >= MISTAKE_RATIO_THRESHOLD ||
            accuracy.gapFromBest < BLUNDER_MIN_ABSOLUTE_GAP -> PlayGrade.MISTAKE
        else -> PlayGrade.BLUNDER
    }

    /**
     * Computes the same ratio as accuracyDetail under the context's own risk profile; play-quality
     * scoring uses it.
     */
    private fun accuracyRatio(context: BotPlayContext, actualCard: Card): Double? {
        if (context.playableCards.size <= 1) return null

        val evaluation = BotPlayEvaluator.evaluate(context)
        val scores = evaluation.cardScores.values
        val max = scores.max()
        val min = scores.min()
        val actualScore = evaluation.cardScores[actualCard] ?: return null

        if (max <= min) return null

        return (actualScore - min) / (max - min)
    }

    // -------------------------------------------------------------------------
    // Hand evaluation
    // -------------------------------------------------------------------------

    fun evaluateHandMomentum(
        state: GameState,
        contractState: Map<Team, TeamContractState>,
    ): MomentumHandResult {
        // With momentum off, the deltas are zero and the stored momentum passes through untouched.
        val zeroDeltas = Team.entries.associateWith { 0.0 }
        if (!state.settings.momentumEnabled) {
            return MomentumHandResult(
                rawDelta = zeroDeltas,
                updatedMomentum = state.teamMomentum,
            )
        }

        // South's hand is rebuilt from the completed tricks, so it holds only the cards South
        // actually played this hand.
        val southHand = reconstructHand(state, HUMAN_SEAT)
        // Only South is assessed for skill, and the result goes to South's team alone.
        val southSkillDelta = bidQualityDelta(state, southHand) + playQualityDelta(state)

        val rawDelta = Team.entries.associateWith { team ->
            var score = 0.0
            if (team == HUMAN_SEAT.team()) score += southSkillDelta
            score + setAchievementDelta(team, contractState)
        }

        // Old momentum fades before the new delta is added. For example, 4.0 * 0.7 + 2.0 = 4.8,
        // and the result is clamped to the range -10 to +10.
        val newMomentum = Team.entries.associateWith { team ->
            (state.teamMomentum.getValue(team) * MOMENTUM_DECAY + rawDelta.getValue(team))
                .coerceIn(-MOMENTUM_BOUND, MOMENTUM_BOUND)
        }

        return MomentumHandResult(rawDelta = rawDelta, updatedMomentum = newMomentum, southSkillDelta = southSkillDelta)
    }

    // -------------------------------------------------------------------------
    // Hand seed selection
    // -------------------------------------------------------------------------

    fun selectHandSeed(state: GameState, candidateCount: Int = CANDIDATE_COUNT): Long {
        // This matches the first candidate below, so the seed sequence advances by one either way.
        if (!state.settings.momentumEnabled) return state.handSeed + 1

        // Candidates are the next candidateCount consecutive seeds. candidateCount must be at
        // least 1, because weightedRandomPick falls back to last() on the list.
        val candidates = (1..candidateCount).map { offset -> state.handSeed + offset }

        val momentumDiff =
            state.teamMomentum.getValue(Team.NORTH_SOUTH) - state.teamMomentum.getValue(Team.EAST_WEST)

        // The momentum difference spans -20 to +20 when both teams sit within their bounds, so
        // dividing by 20 maps it onto -1 to 1.
        val momentumNorm = (momentumDiff / (MOMENTUM_BOUND * 2)).coerceIn(-1.0, 1.0)

        // Only a positive South skill delta raises the shape bias. For example, a delta of 2.0
        // gives 0.5, and any negative delta gives 0.
        val spikeNorm = (state.lastHandScore?.southSkillDelta ?: 0.0)
            .let { delta -> (delta / SKILL_SPIKE_SCALE).coerceIn(0.0, 1.0) }

        // Each seed is dealt out in full and scored. Positive NS momentum boosts deals that favour
        // NS, and negative momentum boosts deals that favour EW. For example, momentumNorm 0.5 and
        // favourability 2 give exp(0.35), about 1.42.
        val weights = candidates.map { seed ->
            val hands = SpadesEngine.deal(SpadesEngine.shuffleDeck(seed))
            val dealScore = momentumNorm * BIAS_STRENGTH * dealFavorability(hands)
            val shapeScore = spikeNorm * SHAPE_BIAS_STRENGTH * southShapeFitness(hands.getValue(Seat.SOUTH))
            // exp keeps every weight positive, and a score of zero gives a neutral weight of 1.
            exp(dealScore + shapeScore)
        }

        // The random generator is seeded from the current hand seed, so the same state always
        // selects the same next seed.
        return weightedRandomPick(candidates, weights, kotlin.random.Random(state.handSeed))
    }

    /**
     * Higher = favorable for team NS. Sums independently evaluated expected tricks
     * for each NS seat and subtracts the same for EW seats.
     */
    private fun dealFavorability(hands: Map<Seat, List<Card>>): Double {
        // BidContext is built with only seat and hand, so every other setting takes its default.
        val nsExpected = listOf(Seat.NORTH, Seat.SOUTH).sumOf { seat ->
            BotBidEvaluator.evaluate(BidContext(seat, hands.getValue(seat))).expectedTricks
        }
        val ewExpected = listOf(Seat.EAST, Seat.WEST).sumOf { seat ->
            BotBidEvaluator.evaluate(BidContext(seat, hands.getValue(seat))).expectedTricks
        }
        return nsExpected - ewExpected
    }

    /**
     * Scores the shape of South's hand.
     * Rewards long spades (more with top spade honors) and a long side suit
     * (more for each short side suit).
     * Returns a value >= 0; higher means more shape.
     */
    private fun southShapeFitness(hand: List<Card>): Double {
        var fitness = 0.0

        val spadeCount = hand.count { it.suit == Suit.SPADES }
        if (spadeCount >= HEAVY_SPADES_MIN_COUNT) {
            // For example, six spades including two of the ace, king and queen score 1.0 + 0.25 +
            // 0.5 = 1.75.
            fitness += HEAVY_SPADES_BASE + (spadeCount - HEAVY_SPADES_MIN_COUNT) * HEAVY_SPADES_EXTRA_STEP
            val spadeHonors = hand.count { it.suit == Suit.SPADES && it.rank in TOP_HONOR_RANKS }
            if (spadeHonors >= 2) fitness += HEAVY_SPADES_HONOR_BONUS
        }

        val sideSuitLengths = Suit.entries
            .filter { suit -> suit != Suit.SPADES }
            .map { suit -> hand.count { it.suit == suit } }
        val maxSide = sideSuitLengths.maxOrNull() ?: 0
        if (maxSide >= LONG_SUIT_MIN_COUNT) {
            fitness += LONG_SUIT_BASE + (maxSide - LONG_SUIT_MIN_COUNT) * LONG_SUIT_EXTRA_STEP
            // Short suits are counted only when a long side suit exists. For example, side lengths
            // of 5, 2 and 0 add 1.0 + 0.5.
            val shortSuitCount = sideSuitLengths.count { it <= 1 }
            if (shortSuitCount > 0) fitness += shortSuitCount * VOLATILITY_BONUS
        }

        return fitness
    }

    private fun weightedRandomPick(
        candidates: List<Long>,
        weights: List<Double>,
        random: kotlin.random.Random,
    ): Long {
        val total = weights.sum()
        // The draw falls in [0, total), and the loop walks the cumulative weights. For example,
        // weights of 1 and 3 with pick 2.0 step to 1.0 and then to -2.0, selecting the second
        // seed.
        var pick = random.nextDouble() * total
        for (index in candidates.indices) {
            pick -= weights[index]
            if (pick <= 0.0) return candidates[index]
        }
        // Reached only if rounding leaves pick slightly above zero after every subtraction.
        return candidates.last()
    }

    // -------------------------------------------------------------------------
    // Hand reconstruction
    // -------------------------------------------------------------------------

    private fun reconstructHand(state: GameState, seat: Seat): List<Card> =
        state.completedTricks.flatten()
            .filter { it.seat == seat }
            .map { it.card }
            .let { cards -> sortHand(cards) }

    // -------------------------------------------------------------------------
    // Bid quality
    // -------------------------------------------------------------------------

    private fun bidQualityDelta(state: GameState, hand: List<Card>): Double {
        // A missing bid counts as 0 and is therefore handled as a nil bid.
        val actualBid = state.bids[HUMAN_SEAT] ?: 0
        val actualTricks = state.tricksTaken[HUMAN_SEAT] ?: 0

        if (actualBid == 0) {
            return if (actualTricks == 0) NIL_MADE_BONUS else NIL_FAILED_PENALTY
        }

        val recommendedBid = BotBidEvaluator.evaluate(
            BidContext(
                seat = HUMAN_SEAT,
                hand = hand,
                targetScore = state.settings.targetScore,
                nilAllowed = state.settings.nilEnabled,
            ),
        ).recommendedBid

        val booksShort = max(0, actualBid - actualTricks)

        return when {
            // The bid met or beat the recommendation and was made. For example, bid 4 against a
            // recommendation of 3 with 5 tricks scores 1.5 + 1 * 0.5 = 2.0, and the surplus counts
            // at most 2.
            actualBid >= recommendedBid && booksShort == 0 -> {
                val surplusStrength = (actualTricks - actualBid).coerceIn(0, BID_SUCCESS_MARGIN_CAP)
                BID_SUCCESS_BASE + surplusStrength * BID_SUCCESS_MARGIN_STEP
            }
            // The bid met or beat the recommendation but missed. For example, bid 5 with 3 tricks
            // is two books short, scoring -(1.0 + 1.0) = -2.0.
            actualBid >= recommendedBid -> {
                val slip = booksShort.coerceAtMost(BID_RECKLESS_BOOKS_CAP)
                -(BID_RECKLESS_BASE + slip * BID_RECKLESS_STEP)
            }
            // A bid two or more books under the recommendation is penalised whether or not it was
            // made. A smaller underbid scores zero.
            actualBid <= recommendedBid - SANDBAG_THRESHOLD_BOOKS -> SANDBAG_PENALTY
            else -> 0.0
        }
    }

    // -------------------------------------------------------------------------
    // Play quality
    // -------------------------------------------------------------------------

    private fun playQualityDelta(state: GameState): Double {
        // The full hand is rebuilt, and a card is removed after each turn, so runningHand always
        // holds South's cards before the trick being replayed.
        val runningHand = reconstructHand(state, HUMAN_SEAT).toMutableList()
        val tricksSeen = mutableListOf<List<PlayedCard>>()
        val tricksPerSeat = Seat.entries.associateWith { 0 }.toMutableMap()
        val bids = Seat.entries.associateWith { state.bids[it] ?: 0 }
        val nilSeats = state.bids.filterValues { bid -> bid == 0 }.keys

        var quality = 0.0
        var decisions = 0

        for (trick in state.completedTricks) {
            // Tricks without a South card are skipped entirely, including their winner count.
            val turnIndex = trick.indexOfFirst { it.seat == HUMAN_SEAT }
            if (turnIndex >= 0) {
                // Only cards played before South's turn are visible, matching what South could see
                // at that moment.
                val trickPrefix = trick.subList(0, turnIndex)
                val played = trick[turnIndex].card
                val spadesBroken = SpadesEngine.spadesBroken(tricksSeen, trickPrefix)
                val playable = SpadesEngine.legalCards(
                    hand = runningHand,
                    currentTrick = trickPrefix,
                    settings = state.settings,
                    spadesBroken = spadesBroken,
                )

                // Forced plays are not counted as decisions, so they neither raise nor lower the
                // average.
                if (playable.size > 1) {
                    // The context is built before this trick is added to the history and its
                    // winner is counted, so it reflects the state before South acted.
                    val context = BotPlayContext(
                        seat = HUMAN_SEAT,
                        hand = runningHand.toList(),
                        playableCards = playable,
                        currentTrick = trickPrefix,
                        completedTricks = tricksSeen.toList(),
                        bids = bids,
                        tricksTaken = tricksPerSeat.toMap(),
                        scores = state.teamScores,
                        bags = state.teamBags,
                        nilBids = nilSeats,
                        partnerSeat = PARTNER_SEAT,
                        settings = state.settings,
                    )
                    val ratio = accuracyRatio(context, played)
                    if (ratio != null) {
                        quality += ratio
                        decisions += 1
                    }
                }

                runningHand.remove(played)

                tricksSeen.add(trick)
                // The suit of the first card in the trick is passed as the led suit.
                val winner = SpadesEngine.determineTrickWinner(trick, trick.first().card.suit)
                tricksPerSeat[winner] = tricksPerSeat.getValue(winner) + 1
            }
        }

        if (decisions == 0) return 0.0
        // The average ratio is centred on 0.5 and scaled, giving a range of -1.5 to +1.5. For
        // example, an average of 0.8 gives +0.9.
        return (quality / decisions - 0.5) * PLAY_QUALITY_SCALE
    }

    // -------------------------------------------------------------------------
    // Set achievement
    // -------------------------------------------------------------------------

    private fun setAchievementDelta(team: Team, contractState: Map<Team, TeamContractState>): Double {
        val opponent = if (team == Team.NORTH_SOUTH) Team.EAST_WEST else Team.NORTH_SOUTH
        val opponentResult = contractState.getValue(opponent)
        val ownResult = contractState.getValue(team)

        // For example, setting an opponent that bid 7 gives 1.0 + 1.75 = 2.75, under the cap of
        // 3.0.
        val setBonus = if (opponentResult.set) {
            val totalBid = opponentResult.teamBid
            (SET_BONUS_BASE + totalBid * SET_BONUS_PER_BID).coerceAtMost(SET_BONUS_CAP)
        } else 0.0

        // The penalty is capped before it is negated. For example, a bid of 10 gives 3.0, which is
        // capped to 2.5 and returned as -2.5.
        val gotSetPenalty = if (ownResult.set) {
            val totalBid = ownResult.teamBid
            -(GOT_SET_PENALTY_BASE + totalBid * GOT_SET_PENALTY_PER_BID).coerceAtMost(GOT_SET_PENALTY_CAP)
        } else 0.0

        return setBonus + gotSetPenalty
    }

    // -------------------------------------------------------------------------
    // Tuning constants
    // -------------------------------------------------------------------------

    const val MOMENTUM_DECAY = 0.7
    const val BIAS_STRENGTH = 0.35
    const val SHAPE_BIAS_STRENGTH = 0.6
    const val SKILL_SPIKE_SCALE = 4.0
    /**
     * Momentum is clamped to plus or minus this value, and selectHandSeed normalises by twice it.
     */
    const val MOMENTUM_BOUND = 10.0
    const val CANDIDATE_COUNT = 5
    private val HUMAN_SEAT = Seat.SOUTH
    private val PARTNER_SEAT = Seat.NORTH
    private val TOP_HONOR_RANKS = setOf(Rank.ACE, Rank.KING, Rank.QUEEN)

    /**
     * These are the minimum books above every recommendation for a bold read, or below every
     * recommendation for a cautious one.
     */
    private const val BOLD_BID_BOOKS = 2
    private const val CAUTIOUS_BID_BOOKS = 2
    private const val BID_SUCCESS_BASE = 1.5
    private const val BID_SUCCESS_MARGIN_STEP = 0.5
    private const val BID_SUCCESS_MARGIN_CAP = 2
    private const val BID_RECKLESS_BASE = 1.0
    private const val BID_RECKLESS_STEP = 0.5
    private const val BID_RECKLESS_BOOKS_CAP = 2
    private const val SANDBAG_THRESHOLD_BOOKS = 2
    private const val SANDBAG_PENALTY = -0.75
    private const val NIL_MADE_BONUS = 2.0
    private const val NIL_FAILED_PENALTY = -1.5

    /**
     * The ratio thresholds are checked from highest to lowest in classifyAccuracy.
     */
    private const val GREAT_RATIO_THRESHOLD = 0.85
    private const val GOOD_RATIO_THRESHOLD = 0.40
    private const val MISTAKE_RATIO_THRESHOLD = 0.15
    /**
     * A low-ratio play is a blunder only if it also trails the best card by at least this raw
     * score.
     */
    private const val BLUNDER_MIN_ABSOLUTE_GAP = 1.2
    private const val NEAR_BEST_ABSOLUTE_GAP = 0.35
    private const val PLAY_QUALITY_SCALE = 3.0

    private const val SET_BONUS_BASE = 1.0
    private const val SET_BONUS_PER_BID = 0.25
    private const val SET_BONUS_CAP = 3.0
    private const val GOT_SET_PENALTY_BASE = 1.0
    private const val GOT_SET_PENALTY_PER_BID = 0.2
    private const val GOT_SET_PENALTY_CAP = 2.5

    /**
     * Counts at or above these minimums start earning shape fitness, plus one step for each extra
     * card.
     */
    private const val HEAVY_SPADES_MIN_COUNT = 5
    private const val HEAVY_SPADES_BASE = 1.0
    private const val HEAVY_SPADES_EXTRA_STEP = 0.25
    private const val HEAVY_SPADES_HONOR_BONUS = 0.5
    private const val LONG_SUIT_MIN_COUNT = 5
    private const val LONG_SUIT_BASE = 1.0
    private const val LONG_SUIT_EXTRA_STEP = 0.25
    private const val VOLATILITY_BONUS = 0.5
}
