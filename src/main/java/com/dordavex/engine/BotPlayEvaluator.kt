/*
 * Picks the card a spades-playing bot should play from its legal cards and records why it chose
 * it. evaluate builds public card memory and a reading of partner signals, then scores every
 * playable card in scoreCard. A card's score is the sum of labelled adjustments: one phase score
 * (leading, following suit or playing while void) plus nil, bag, positional and partner-protection
 * terms. The highest total wins, chooseBestCard settles ties, and classifyIntent and
 * explainSelection label and justify the choice. The object keeps no mutable state; helpers
 * recompute team margins and bag status from the context on each call, and spades are treated
 * throughout as trump.
 */
package com.dordavex.engine

object BotPlayEvaluator {
    /**
     * The tolerance and gate constants below feed candidateCutLikelyToHold, higherCardThreatScore
     * and the lead bonuses. Cut tolerances are compared against summed threat scores, so a single
     * forced-holder weight of 99 exceeds every tolerance that can be reached (at most 5 + 2).
     */
    private const val COVER_PARTNER_MARGIN_DESPERATE = 0
    private const val COVER_PARTNER_MARGIN_TIGHT = 1
    private const val CUT_RISK_TOLERANCE_EARLY_PHASE = 5
    private const val CUT_RISK_TOLERANCE_LATE_DESPERATE = 4
    private const val CUT_RISK_TOLERANCE_LATE_FLOOR = 2
    private const val CUT_RISK_TOLERANCE_LATE_TIGHT = 3
    private const val CUT_RISK_TOLERANCE_SETTING_OPPORTUNITY = 3
    private const val EARLY_HAND_SPECULATIVE_CUT_GATE = 4
    private const val ESTABLISHED_WINNER_BASE = 3.4
    private const val FORCED_VOID_THREAT_WEIGHT = 99
    private const val FORCING_LEAD_BONUS = 1.1
    private const val FORCING_LEAD_LATE_HAND_CUTOFF = 9
    private const val FORCING_LEAD_MIN_OWN_SPADES = 4
    private const val HIGH_BID_SPADE_THREAT_THRESHOLD = 5
    private const val HOLD_UP_DUCK_BONUS = 1.5
    private const val HOLD_UP_MAX_SUIT_LENGTH = 2
    private const val HOLD_UP_MIN_MARGIN = 2
    private const val HOLD_UP_WIN_DISCOUNT = 1.5
    private const val SAFE_FINESSE_BONUS = 1.0
    private const val SECOND_HAND_LOW_BASE = 6.0
    private const val STRIP_TRUMP_LATE_HAND_CUTOFF = 8
    private const val STRIP_TRUMP_MIN_HAND_SPADES = 4
    private const val STRIP_TRUMP_TEAM_BID_THRESHOLD = 7

    /**
     * Keeps the base score apart from its labelled adjustments so the debug trace can show each
     * delta. scoreCard always sets baseScore to 0.0, so a card's final score is just the sum of
     * its adjustments.
     */
    private data class ScoreComputation(val baseScore: Double, val adjustments: List<ScoreAdjustment>)

    /**
     * Precondition: context.playableCards must be non-empty, because chooseBestCard ends with
     * first() on the tied candidates. The lead suit and the current winner are derived once from
     * the current trick and passed into every scoring step, so all cards are judged against the
     * same trick state.
     */
    fun evaluate(context: BotPlayContext): BotPlayEvaluation {
        val memory = PublicCardMemory.from(context)
        val partnerSignals = readPartnerSignals(context)
        val leadSuit = context.currentTrick.firstOrNull()?.card?.suit
        val currentWinner = determineCurrentWinner(context.currentTrick)

        val scoreComputations = context.playableCards.associateWith { card ->
            scoreCard(card, context, memory, partnerSignals, leadSuit, currentWinner)
        }
        val scores = scoreComputations.mapValues { (_, computed) ->
            computed.baseScore + computed.adjustments.sumOf { it.delta }
        }
        /**
         * The trace list, with one classifyIntent call per card, is built on every evaluation but
         * returned only when debugTraceEnabled is set; otherwise an empty list is handed back.
         */
        val tracedScores = scoreComputations.entries.map { (card, computed) ->
            val score = scores.getValue(card)
            val intent = classifyIntent(card, context, memory, leadSuit, currentWinner)
            CardScoreTrace(
                card,
                computed.baseScore,
                computed.adjustments,
                score,
                intent,
                computed.adjustments.map { it.reason },
            )
        }
        /**
         * The best card comes from the summed scores, and its intent is classified again so the
         * returned intent belongs to the chosen card.
         */
        val best = chooseBestCard(scores, context, leadSuit, currentWinner)
        val selectedIntent = classifyIntent(best, context, memory, leadSuit, currentWinner)
        val reasons = explainSelection(best, selectedIntent, context, memory, partnerSignals, leadSuit, currentWinner)
        return BotPlayEvaluation(
            best,
            selectedIntent,
            scores,
            if (context.debugTraceEnabled) tracedScores else emptyList(),
            memory,
            partnerSignals,
            reasons,
        )
    }

    /**
     * A bid of 5 or more is read as spade strength; a seat with no recorded bid counts as 0 and
     * never qualifies.
     */
    private fun bidSuggestsSpadeStrength(bids: Map<Seat, Int>, seat: Seat): Boolean =
        (bids[seat] ?: 0) >= HIGH_BID_SPADE_THREAT_THRESHOLD

    /**
     * Buckets the number of outstanding higher cards: 0 gives 0, 1 to 2 gives 1, 3 to 5 gives 2,
     * and 6 or more gives 3. A result of zero makes higherCardThreatScore return 0 at once.
     */
    private fun higherCardSeverity(higherCount: Int): Int = when {
        higherCount <= 0 -> 0
        higherCount <= 2 -> 1
        higherCount <= 5 -> 2
        else -> 3
    }

    // Sums a per-opponent threat for outstanding higher cards; a seat forced to hold only that suit counts heavily.
    private fun higherCardThreatScore(
        higherCount: Int,
        opponentsBehind: List<Seat>,
        suit: Suit,
        memory: PublicCardMemory,
        signaled: (Seat) -> Boolean = { false },
    ): Int {
        val severity = higherCardSeverity(higherCount)
        if (severity == 0) return 0
        // Example: 3 higher cards give severity 2. With two opponents behind who may hold the
        // suit, one of them signalled, the sum is 2*2 + 2 = 6. Opponents known not to hold the
        // suit add nothing.
        return opponentsBehind
            .filter { memory.mayHaveSuit(it, suit) }
            .sumOf { seat ->
                when {
                    memory.isForcedToHoldOnly(seat, suit) -> FORCED_VOID_THREAT_WEIGHT
                    signaled(seat) -> severity * 2
                    else -> severity
                }
            }
    }

    // Tricks the team can still afford to lose while making its contract.
    private fun teamTrickMargin(context: BotPlayContext): Int {
        // Example: bids of 4 and 3, 5 tricks taken and 6 tricks completed give 7 remaining - (7 -
        // 5) = 5. The margin reaches zero or below once every remaining trick is needed, and it
        // grows past the remaining count after the contract is exceeded.
        val teamBid = normalizeBid(context.bids[context.seat] ?: 0) +
            normalizeBid(context.bids[context.partnerSeat] ?: 0)
        val teamTaken = (context.tricksTaken[context.seat] ?: 0) + (context.tricksTaken[context.partnerSeat] ?: 0)
        val tricksRemaining = 13 - context.completedTricks.size
        return tricksRemaining - (teamBid - teamTaken)
    }

    /**
     * Gate for leading trump to draw the opponents' spades. The card must be a spade, no one may
     * have bid nil, fewer than 8 tricks may be done, the team bid must total at least 7, the hand
     * must hold at least 4 spades and some opponent must still possibly hold spades. The card's
     * rank is never checked, so any spade in hand gives the same answer.
     */
    private fun qualifiesForStripTrumpLead(card: Card, context: BotPlayContext, memory: PublicCardMemory): Boolean {
        if (card.suit != Suit.SPADES) return false
        if (context.nilBids.isNotEmpty()) return false
        if (context.completedTricks.size >= STRIP_TRUMP_LATE_HAND_CUTOFF) return false
        val teamBid = (context.bids[context.seat] ?: 0) + (context.bids[context.partnerSeat] ?: 0)
        if (teamBid < STRIP_TRUMP_TEAM_BID_THRESHOLD) return false
        if (context.hand.count { it.suit == Suit.SPADES } < STRIP_TRUMP_MIN_HAND_SPADES) return false
        val opponents = Seat.entries.filter { it.team() != context.seat.team() }
        return opponents.any { memory.mayHaveSuit(it, Suit.SPADES) }
    }

    /**
     * Starts at 1.3, adds 0.6 with two or more spades of Jack or higher, and adds 0.4 with six or
     * more spades, so the range is 1.3 to 2.3. leadCardScore then multiplies it by the
     * attacking-lead weight, for example 2.3 * 1.55 = 3.565.
     */
    private fun stripTrumpLeadScore(card: Card, context: BotPlayContext, memory: PublicCardMemory): Double {
        if (!qualifiesForStripTrumpLead(card, context, memory)) return 0.0
        val spadeCount = context.hand.count { it.suit == Suit.SPADES }
        val highSpades = context.hand.count { it.suit == Suit.SPADES && it.rank.pip >= Rank.JACK.pip }
        var score = 1.3
        if (highSpades >= 2) score += 0.6
        if (spadeCount >= 6) score += 0.4
        return score
    }

    /**
     * A side-suit lead qualifies when nobody bid nil, fewer than 9 tricks are done, the hand holds
     * at least 4 spades and at least one opponent is known void in that suit, so that opponent
     * must trump or discard.
     */
    private fun qualifiesForForcingLead(card: Card, context: BotPlayContext, memory: PublicCardMemory): Boolean {
        if (card.suit == Suit.SPADES) return false
        if (context.nilBids.isNotEmpty()) return false
        if (context.completedTricks.size >= FORCING_LEAD_LATE_HAND_CUTOFF) return false
        if (context.hand.count { it.suit == Suit.SPADES } < FORCING_LEAD_MIN_OWN_SPADES) return false
        val opponents = Seat.entries.filter { it.team() != context.seat.team() }
        return opponents.any { memory.knownVoid(it, card.suit) }
    }

    private fun forcingLeadScore(card: Card, context: BotPlayContext, memory: PublicCardMemory): Double =
        if (qualifiesForForcingLead(card, context, memory)) FORCING_LEAD_BONUS else 0.0

    // Feeds a suit the partner can cut so the opponents, close to their bag limit, pick up extra tricks.
    private fun sandbagForcingBonus(card: Card, context: BotPlayContext, memory: PublicCardMemory): Double {
        // A bonus comes back only when all of these hold: tactics are enabled, the card is not a
        // spade, the team has reached its bid, the opponents sit in the bag danger zone, the
        // partner is known void in the suit, the card is the highest the hand holds in that suit,
        // and higher cards of the suit are still unplayed. OPPORTUNISTIC then yields 1.0 and
        // AGGRESSIVE yields 1.8.
        if (context.sandbagTactics == PartnerSandbagTactics.OFF) return 0.0
        if (card.suit == Suit.SPADES || teamNeedsTricks(context)) return 0.0
        val opponentTeam = if (context.seat.team() == Team.NORTH_SOUTH) Team.EAST_WEST else Team.NORTH_SOUTH
        if (!opponentBagDangerZone(context, opponentTeam)) return 0.0
        if (!memory.knownVoid(context.partnerSeat, card.suit)) return 0.0
        if (context.hand.any { it.suit == card.suit && it.rank.pip > card.rank.pip }) return 0.0
        if (memory.remainingHigherCardsInSuit(card, card.suit).isEmpty()) return 0.0
        return when (context.sandbagTactics) {
            PartnerSandbagTactics.OFF -> 0.0
            PartnerSandbagTactics.OPPORTUNISTIC -> 1.0
            PartnerSandbagTactics.AGGRESSIVE -> 1.8
        }
    }

    /**
     * True only when bag penalties are on, the opposing team holds 7, 8 or 9 bags, and the
     * opponents bid above zero in total and have already taken at least that many tricks, so any
     * further trick they win goes past their bid.
     */
    private fun opponentBagDangerZone(context: BotPlayContext, opponentTeam: Team): Boolean {
        if (!context.settings.bagPenaltyEnabled) return false
        val bags = context.bags[opponentTeam] ?: 0
        if (bags !in 7 until 10) return false
        val opponentSeats = Seat.entries.filter { it.team() == opponentTeam }
        val opponentBid = opponentSeats.sumOf { normalizeBid(context.bids[it] ?: 0) }
        val opponentTricks = opponentSeats.sumOf { context.tricksTaken[it] ?: 0 }
        return opponentBid > 0 && opponentTricks >= opponentBid
    }

    /**
     * A side-suit card counts as an established winner when memory shows no higher card of its
     * suit still out and no opponent is known void there, so by public information it can be
     * beaten neither in suit nor by a known cut.
     */
    private fun isEstablishedLeadWinner(card: Card, context: BotPlayContext, memory: PublicCardMemory): Boolean {
        if (card.suit == Suit.SPADES) return false
        if (memory.remainingHigherCardsInSuit(card, card.suit).isNotEmpty()) return false
        val opponents = Seat.entries.filter { it.team() != context.seat.team() }
        return opponents.none { memory.knownVoid(it, card.suit) }
    }

    private fun establishedWinnerLeadBonus(card: Card, context: BotPlayContext, memory: PublicCardMemory): Double {
        if (!isEstablishedLeadWinner(card, context, memory)) return 0.0
        // Pulling trump first takes priority over cashing side winners.
        val spadeLead = context.hand.firstOrNull { it.suit == Suit.SPADES }
        // Any spade can stand in for the strip-trump check because that check ignores rank; when
        // the check passes, the side-suit winner gets no bonus here.
        if (spadeLead != null && qualifiesForStripTrumpLead(spadeLead, context, memory)) return 0.0
        // Example: Conservative gives 1.15 * 3.4 = 3.91, and Aggressive gives 0.85 * 3.4 = 2.89.
        return establishedWinnerMultiplier(context.riskProfile) * ESTABLISHED_WINNER_BASE
    }

    private fun establishedWinnerMultiplier(profile: BotRiskProfile): Double = when (profile) {
        BotRiskProfile.Conservative -> 1.15
        BotRiskProfile.Balanced -> 1.0
        BotRiskProfile.Aggressive -> 0.85
    }

    /**
     * Bonus for leading a suit the partner is void in. It grows as the team's trick margin
     * shrinks: a margin of 0 or less gives 3.6, 1 gives 3.0, 2 gives 2.6 and anything higher 2.2,
     * and the result is then scaled by risk profile. Example: margin 1 under Aggressive gives 3.0
     * * 1.3 = 3.9.
     */
    private fun partnerVoidFeedBonus(context: BotPlayContext): Double {
        val margin = teamTrickMargin(context)
        val base = when {
            margin <= 0 -> 3.6
            margin == 1 -> 3.0
            margin == 2 -> 2.6
            else -> 2.2
        }
        return partnerVoidFeedMultiplier(context.riskProfile) * base
    }

    private fun partnerVoidFeedMultiplier(profile: BotRiskProfile): Double = when (profile) {
        BotRiskProfile.Conservative -> 0.75
        BotRiskProfile.Balanced -> 1.0
        BotRiskProfile.Aggressive -> 1.3
    }

    // Only considered when every opponent still to act is known void in the led suit.
    private fun qualifiesForSafeFinesse(
        card: Card,
        leadSuit: Suit,
        winnerCard: Card,
        context: BotPlayContext,
        memory: PublicCardMemory,
        opponentsBehind: List<Seat>,
    ): Boolean {
        // Both the candidate and the trick's current winner must be in the led suit, so a trick
        // already cut with a spade is never finessed.
        if (card.suit != leadSuit) return false
        if (winnerCard.suit != leadSuit) return false
        if (opponentsBehind.isEmpty()) return false
        if (!opponentsBehind.all { memory.knownVoid(it, leadSuit) }) return false
        // Finessing with the Queen needs the Ace in hand and the King not yet played. Finessing
        // with the Jack needs the King in hand and the Queen not played. No other rank qualifies,
        // and neither does an empty list of opponents behind.
        return when (card.rank) {
            Rank.QUEEN -> context.hand.contains(Card(leadSuit, Rank.ACE)) &&
                !memory.playedCards.contains(Card(leadSuit, Rank.KING))
            Rank.JACK -> context.hand.contains(Card(leadSuit, Rank.KING)) &&
                !memory.playedCards.contains(Card(leadSuit, Rank.QUEEN))
            else -> false
        }
    }

    /**
     * Returns the flat bonus of 1.0 when qualifiesForSafeFinesse holds and 0.0 otherwise.
     * followSuitScore adds it for every follow-suit card, whoever is winning.
     */
    private fun safeFinesseScore(
        card: Card,
        leadSuit: Suit,
        winnerCard: Card,
        context: BotPlayContext,
        memory: PublicCardMemory,
        opponentsBehind: List<Seat>,
    ): Double =
        if (qualifiesForSafeFinesse(card, leadSuit, winnerCard, context, memory, opponentsBehind)) SAFE_FINESSE_BONUS else 0.0

    /**
     * Hold-up applies when the hand holds one or two cards of the led suit, its top card has no
     * higher card still outstanding, and the team can afford to lose at least two more tricks, so
     * ducking now keeps a sure winner for later.
     */
    private fun holdUpQualifies(context: BotPlayContext, leadSuit: Suit, memory: PublicCardMemory): Boolean {
        val ownSuitCards = context.hand.filter { it.suit == leadSuit }
        if (ownSuitCards.isEmpty() || ownSuitCards.size > HOLD_UP_MAX_SUIT_LENGTH) return false
        val ownBest = ownSuitCards.maxByOrNull { it.rank.pip } ?: return false
        if (memory.remainingHigherCardsInSuit(ownBest, leadSuit).isNotEmpty()) return false
        return teamTrickMargin(context) >= HOLD_UP_MIN_MARGIN
    }

    /**
     * Answers whether an opponent still to act likely holds a card that beats currentCard in suit.
     * If no higher card is out, the answer is false. An opponent forced to hold only the suit
     * makes it true at once. Before 4 completed tricks it stays false. Later, any opponent behind
     * who may hold the suit makes the threat positive.
     */
    private fun higherCardInSuitLikelyBehind(
        currentCard: Card,
        suit: Suit,
        opponentsBehind: List<Seat>,
        memory: PublicCardMemory,
        tricksElapsed: Int,
    ): Boolean {
        val higher = memory.remainingHigherCardsInSuit(currentCard, suit)
        if (higher.isEmpty()) return false
        if (opponentsBehind.any { memory.isForcedToHoldOnly(it, suit) }) return true
        if (tricksElapsed < EARLY_HAND_SPECULATIVE_CUT_GATE) return false
        return higherCardThreatScore(higher.size, opponentsBehind, suit, memory) > 0
    }

    /**
     * Public, so other code can ask whether the trick's current winner may still be overtaken.
     * Only opponents of currentSeat count, and a partner still to act is ignored. A spade winner
     * is checked against outstanding higher spades, a led-suit winner through
     * higherCardInSuitLikelyBehind, and any other winner gives false.
     */
    fun isCurrentWinnerVulnerableToOpponents(
        currentWinner: PlayedCard,
        ledSuit: Suit,
        seatsStillToAct: List<Seat>,
        memory: PublicCardMemory,
        partnerSeat: Seat,
        currentSeat: Seat,
        tricksElapsed: Int,
        bids: Map<Seat, Int>,
    ): Boolean {
        val opponentsBehind = seatsStillToAct.filter { it.team() != currentSeat.team() }
        if (opponentsBehind.isEmpty()) return false
        if (currentWinner.card.suit == Suit.SPADES) {
            val higher = memory.remainingHigherSpadesThan(currentWinner.card)
            if (higher.isEmpty()) return false
            // A holder proven by memory, or a seat that bid 5 or more, makes the winner vulnerable
            // even in the first tricks. Otherwise the same early-hand gate as the led-suit check
            // applies.
            val provenOrSignaled = opponentsBehind.any { seat ->
                memory.mayHaveSuit(seat, Suit.SPADES) &&
                    (memory.isForcedToHoldOnly(seat, Suit.SPADES) || bidSuggestsSpadeStrength(bids, seat))
            }
            if (provenOrSignaled) return true
            if (tricksElapsed < EARLY_HAND_SPECULATIVE_CUT_GATE) return false
            return higherCardThreatScore(higher.size, opponentsBehind, Suit.SPADES, memory) > 0
        }
        if (currentWinner.card.suit == ledSuit) {
            return higherCardInSuitLikelyBehind(currentWinner.card, ledSuit, opponentsBehind, memory, tricksElapsed)
        }
        return false
    }

    /**
     * Builds the card's adjustment list in a fixed order: exactly one phase score (lead, follow
     * suit or void play), then nil, bag and positional terms. The terms stack. In bag danger with
     * no setting chance, a winning follow card at Balanced aversion collects -25 and -12 here plus
     * -3 inside followSuitScore, about -40 in all.
     */
    private fun scoreCard(
        card: Card,
        context: BotPlayContext,
        memory: PublicCardMemory,
        signal: PartnershipSignalRead,
        leadSuit: Suit?,
        currentWinner: PlayedCard?,
    ): ScoreComputation {
        val adjustments = mutableListOf<ScoreAdjustment>()
        val selfNil = context.nilBids.contains(context.seat)
        val partnerNil = context.nilBids.contains(context.partnerSeat)
        val teamNeedsTricks = teamNeedsTricks(context)
        val avoidBagTricks = shouldAvoidExtraBags(context)
        val baseScore = 0.0

        if (leadSuit == null) {
            addAdjustment(
                adjustments = adjustments,
                reason = "lead_card",
                delta = leadCardScore(card, context, memory, signal, teamNeedsTricks, avoidBagTricks),
                note = "Lead scoring features",
            )
        } else {
            // canFollow checks the whole hand, not just the candidate, so while void every card
            // goes to voidPlayScore. currentWinner is non-null whenever the trick holds a card,
            // because determineCurrentWinner always finds at least the lead.
            val canFollow = context.hand.any { it.suit == leadSuit }
            if (canFollow && currentWinner != null) {
                addAdjustment(
                    adjustments = adjustments,
                    reason = "follow_suit",
                    delta = followSuitScore(card, leadSuit, currentWinner.card, context, memory, signal, teamNeedsTricks, avoidBagTricks),
                    note = "Follow-suit scoring features",
                )
            } else if (currentWinner != null) {
                addAdjustment(
                    adjustments = adjustments,
                    reason = "void_play",
                    delta = voidPlayScore(card, leadSuit, currentWinner.card, context, memory, teamNeedsTricks, avoidBagTricks),
                    note = "Void/cut/slough scoring features",
                )
            }
        }

        // Own nil: any card that would take the trick gets -50 and every other card gets +15, a
        // gap of 65 points between them.
        if (leadSuit != null && currentWinner != null && selfNil && canBeat(card, currentWinner.card, leadSuit)) {
            addAdjustment(adjustments, "nil_penalty", -50.0, "Nil bid: penalize winning the trick")
        } else if (leadSuit != null && currentWinner != null && selfNil) {
            addAdjustment(adjustments, "nil_safe", 15.0, "Nil bid: reward safe non-winning option")
        }

        // When the partner bid nil and is winning the trick, a card that beats the partner's card
        // earns +40 and any other card gets -20, pushing the bot to take the trick off the
        // partner.
        if (leadSuit != null && currentWinner != null && partnerNil && currentWinner.seat == context.partnerSeat) {
            if (canBeat(card, currentWinner.card, leadSuit)) {
                addAdjustment(adjustments, "cover_partner_nil", 40.0, "Partner nil in danger: cover with winning card")
            } else {
                addAdjustment(adjustments, "partner_nil_miss", -20.0, "Partner nil in danger: non-cover card")
            }
        }

        // When an opponent who bid nil is winning, beating their card costs -18 and leaving it
        // earns +6.
        if (leadSuit != null && currentWinner != null && currentWinner.seat.team() != context.seat.team() && context.nilBids.contains(currentWinner.seat)) {
            if (canBeat(card, currentWinner.card, leadSuit)) {
                addAdjustment(
                    adjustments = adjustments,
                    reason = "rescue_opponent_nil",
                    delta = -18.0,
                    note = "Opponent nil currently stuck winning: taking the trick would rescue them, avoid it",
                )
            } else {
                addAdjustment(
                    adjustments = adjustments,
                    reason = "let_opponent_nil_ride",
                    delta = 6.0,
                    note = "Opponent nil currently stuck winning: let it stand to bust their nil",
                )
            }
        }

        if (leadSuit != null && currentWinner != null) {
            val canFollow = context.hand.any { it.suit == leadSuit }
            val canWinNow = canBeat(card, currentWinner.card, leadSuit)
            val partnerWinning = currentWinner.seat == context.partnerSeat
            val bagAversion = bagAversionMultiplier(context)
            val settingOpportunity = isSettingOpportunity(
                context = context,
                canWin = canWinNow,
            )

            // Void while the partner wins: unless the partner's card is at risk and the team still
            // needs tricks, trumping is penalised by 25 and discarding a side card is rewarded by
            // 10.
            if (!canFollow && partnerWinning) {
                val cardsInTrick = context.currentTrick.size
                val seatsToAct = seatsStillToAct(context.seat, cardsInTrick)
                val currentWinnerVulnerable = isCurrentWinnerVulnerableToOpponents(
                    currentWinner = currentWinner,
                    ledSuit = leadSuit,
                    seatsStillToAct = seatsToAct,
                    memory = memory,
                    partnerSeat = context.partnerSeat,
                    currentSeat = context.seat,
                    tricksElapsed = context.completedTricks.size,
                    bids = context.bids,
                )
                if (!currentWinnerVulnerable || !teamNeedsTricks) {
                    if (card.suit == Suit.SPADES) {
                        addAdjustment(
                            adjustments = adjustments,
                            reason = "save_trump_secure",
                            delta = -25.0,
                            note = "Partner winner secure or trick not needed: avoid wasting trump",
                        )
                    } else {
                        addAdjustment(
                            adjustments = adjustments,
                            reason = "slough_secure",
                            delta = 10.0,
                            note = "Partner winner secure or trick not needed: slough loser",
                        )
                    }
                }
            }

            // In bag danger, winning is rewarded (+6) only with a setting opportunity; otherwise
            // it is penalised by 25 times the bag aversion, and any card that cannot win gets +8
            // times the aversion. Example: HIGH caution turns -25 into -31.25.
            if (avoidBagTricks) {
                if (canWinNow && settingOpportunity) {
                    addAdjustment(
                        adjustments = adjustments,
                        reason = "set_over_bag_caution",
                        delta = 6.0,
                        note = "A real shot at setting the opponents beats bag caution",
                    )
                } else if (canWinNow) {
                    addAdjustment(
                        adjustments = adjustments,
                        reason = "bag_danger_penalty",
                        delta = -25.0 * bagAversion,
                        note = "Bag danger: avoid extra trick (${context.riskProfile} profile)",
                    )
                } else {
                    addAdjustment(
                        adjustments = adjustments,
                        reason = "bag_danger_safe",
                        delta = 8.0 * bagAversion,
                        note = "Bag danger: safe duck/slough (${context.riskProfile} profile)",
                    )
                }
            } else if (!teamNeedsTricks) {
                // Below the danger threshold and with the bid made, pressure scales with the
                // team's bags (0 to 7). Example: 5 bags at Balanced give -15 for an unneeded win
                // and +5 for a duck; a win that is a setting opportunity gets neither.
                val bagLevel = graduatedBagLevel(context)
                if (bagLevel > 0) {
                    if (canWinNow && !settingOpportunity) {
                        addAdjustment(
                            adjustments = adjustments,
                            reason = "bag_pressure_penalty",
                            delta = -3.0 * bagLevel * bagAversion,
                            note = "Graduated bag pressure ($bagLevel bag(s)): unneeded trick risks a costly overage (${context.riskProfile} profile)",
                        )
                    } else if (!canWinNow) {
                        addAdjustment(
                            adjustments = adjustments,
                            reason = "bag_pressure_safe",
                            delta = 1.0 * bagLevel * bagAversion,
                            note = "Graduated bag pressure ($bagLevel bag(s)): reward safe duck before bag threshold (${context.riskProfile} profile)",
                        )
                    }
                }
            }

            // Third seat (two cards already played) with an opponent winning: a card that can win
            // in suit gets +15 scaled by risk profile (9, 15 or 22.5). Own nil blocks this, and so
            // does bag danger without a setting chance.
            if (
                canFollow &&
                context.currentTrick.size == 2 &&
                currentWinner.seat.team() != context.seat.team() &&
                canWinNow &&
                !selfNil &&
                (!avoidBagTricks || settingOpportunity)
            ) {
                addAdjustment(
                    adjustments = adjustments,
                    reason = "third_hand_high",
                    delta = 15.0 * thirdHandPressureMultiplier(context.riskProfile),
                    note = "Third hand high with trick pressure (${context.riskProfile} profile)",
                )
            }
            // Second seat facing an opponent's lead: a card of pip 7 or less that cannot win earns
            // 6.0 scaled by profile, for example 8.4 under Conservative.
            if (
                canFollow &&
                context.currentTrick.size == 1 &&
                currentWinner.seat.team() != context.seat.team() &&
                !canWinNow &&
                card.rank.pip <= Rank.SEVEN.pip &&
                !selfNil
            ) {
                addAdjustment(
                    adjustments = adjustments,
                    reason = "second_hand_low",
                    delta = SECOND_HAND_LOW_BASE * secondHandCautionMultiplier(context.riskProfile),
                    note = "Second hand low: preserve strength before partner and the closing opponent act (${context.riskProfile} profile)",
                )
            }
        }

        // A separate suppression step: any winning card in bag danger without a setting chance
        // loses a further 12 times the aversion, whichever branch above already fired.
        if (leadSuit != null && currentWinner != null && canBeat(card, currentWinner.card, leadSuit)) {
            if (avoidBagTricks && !isSettingOpportunity(context, canWin = true)) {
                addAdjustment(
                    adjustments = adjustments,
                    reason = "bag_danger_global",
                    delta = -12.0 * bagAversionMultiplier(context),
                    note = "Bag danger global win suppression",
                )
            }
        }

        return ScoreComputation(baseScore = baseScore, adjustments = adjustments)
    }

    /**
     * Appends in call order, so the trace lists reasons in the same order scoreCard evaluated
     * them.
     */
    private fun addAdjustment(
        adjustments: MutableList<ScoreAdjustment>,
        reason: String,
        delta: Double,
        note: String,
    ) {
        adjustments += ScoreAdjustment(reason, delta, note)
    }

    /**
     * Applies the attack-style weight to forcing and strip-trump leads and the signal weight to
     * partner-signal terms. Ace leads skip the established-winner bonus while the team still needs
     * tricks. The needs-tricks branch and the contract-made branch exclude each other, while the
     * discouraged-suit and bag-danger terms apply in both.
     */
    private fun leadCardScore(
        card: Card,
        context: BotPlayContext,
        memory: PublicCardMemory,
        signal: PartnershipSignalRead,
        teamNeedsTricks: Boolean,
        avoidBagTricks: Boolean,
    ): Double {
        var score = 0.0
        val partnerVoidInLedSuit = memory.knownVoid(context.partnerSeat, card.suit)
        val signalWeight = signalingMultiplier(context.signalingIntensity)
        val attackWeight = attackingLeadMultiplier(context.suitLeadStyle)

        score += forcingLeadScore(card, context, memory) * attackWeight

        score += sandbagForcingBonus(card, context, memory)

        val aceLeadWhileNeedingTricks =
            card.rank == Rank.ACE && teamNeedsTricks
        if (!aceLeadWhileNeedingTricks) {
            score += establishedWinnerLeadBonus(card, context, memory)
        }

        // Example for the needs-tricks branch: at NORMAL signalling, leading a low card in the
        // partner's possible working suit adds 2.4, and a higher card of the same suit adds only
        // 0.8.
        if (teamNeedsTricks) {
            if (partnerVoidInLedSuit && card.suit != Suit.SPADES) {
                score += partnerVoidFeedBonus(context)
            }
            if (signal.encouragedSuits.contains(card.suit)) {
                score += 1.2 * signalWeight
            }
            if (card.suit == signal.possibleWorkingSuit) {
                score += if (card.rank.pip <= Rank.SEVEN.pip) 2.4 * signalWeight else 0.8 * signalWeight
            }

            if (card.suit == Suit.SPADES) {
                val spadeCount = context.hand.count { it.suit == Suit.SPADES }
                if (spadeCount >= 5) score += 1.0
            }
            score += stripTrumpLeadScore(card, context, memory) * attackWeight
            if (card.rank.pip >= Rank.KING.pip && card.suit != Suit.SPADES) score += 1.0
            score += aceCashUrgency(card, context)
        } else {
            // With the contract already made, low cards (pip 7 or less) gain 1.5 and higher cards
            // lose 0.4, both scaled by style, and spades lose a further 1.0 scaled; PASSIVE style
            // scales by 1.45.
            val passiveWeight = passiveLeadMultiplier(context.suitLeadStyle)
            score += if (card.rank.pip <= Rank.SEVEN.pip) 1.5 * passiveWeight else -0.4 * passiveWeight
            if (card.suit == Suit.SPADES) score -= 1.0 * passiveWeight
        }
        if (signal.discouragedSuits.contains(card.suit)) {
            score -= 1.0 * signalWeight
        }

        // Bag danger adds a further -1.6 for Queen or higher, -1.0 for spades and +1.0 for low
        // side cards, so a low side card outranks high or trump leads.
        if (avoidBagTricks) {
            if (card.rank.pip >= Rank.QUEEN.pip) score -= 1.6
            if (card.suit == Suit.SPADES) score -= 1.0
            if (card.rank.pip <= Rank.SEVEN.pip && card.suit != Suit.SPADES) score += 1.0
        }
        return score
    }

    /**
     * Scores a card that follows the led suit. The partner-winning branch weighs whether to
     * overtake the partner, and the other branch weighs whether to win against the opponents.
     * Winning scores subtract pip/100 so that, all else equal, the cheaper winner scores higher:
     * pip 11 gives 2.89 and pip 14 gives 2.86.
     */
    private fun followSuitScore(
        card: Card,
        leadSuit: Suit,
        currentWinningCard: Card,
        context: BotPlayContext,
        memory: PublicCardMemory,
        signal: PartnershipSignalRead,
        teamNeedsTricks: Boolean,
        avoidBagTricks: Boolean,
    ): Double {
        var score = 0.0
        // currentWinner is recomputed from the trick here and names the same play that scoreCard
        // passed in as currentWinningCard.
        val currentWinner = determineCurrentWinner(context.currentTrick)
        val partnerWinning = currentWinner?.seat == context.partnerSeat
        val canWin = canBeat(card, currentWinningCard, leadSuit)
        val trickPos = context.currentTrick.size
        val settingOpportunity = isSettingOpportunity(context, canWin)
        val signalWeight = signalingMultiplier(context.signalingIntensity)

        val opponentsLeft = seatsStillToAct(context.seat, context.currentTrick.size)
            .filter { it.team() != context.seat.team() }
        score += safeFinesseScore(card, leadSuit, currentWinningCard, context, memory, opponentsLeft)

        if (partnerWinning) {
            val partnerLed =
                context.currentTrick.firstOrNull()?.seat == context.partnerSeat
            // A partner-signal response means overtaking the partner's lead in the possible
            // working suit with a card from Queen up to but not including Ace. It needs signalling
            // on, the team needing tricks and no bag danger.
            val respondingToPartnerSignal =
                signalWeight > 0.0 &&
                    partnerLed &&
                    leadSuit == signal.possibleWorkingSuit &&
                    teamNeedsTricks &&
                    !avoidBagTricks &&
                    card.rank.pip in Rank.QUEEN.pip until Rank.ACE.pip
            val opponentsBehind = seatsStillToAct(context.seat, context.currentTrick.size)
                .filter { it.team() != context.seat.team() }
            val knownHigherOutstanding = memory.remainingHigherCardsInSuit(currentWinningCard, leadSuit)
            val teamMargin = teamTrickMargin(context)
            // The partner's card counts as vulnerable when higher cards are still out and the
            // margin is 0 or less. At a margin of exactly 1 it is vulnerable only if some opponent
            // behind may hold the suit, and at a margin of 2 or more this term is false.
            val partnerStillVulnerable = when {
                knownHigherOutstanding.isEmpty() -> false
                teamMargin <= COVER_PARTNER_MARGIN_DESPERATE -> true
                teamMargin == COVER_PARTNER_MARGIN_TIGHT ->
                    higherCardThreatScore(knownHigherOutstanding.size, opponentsBehind, leadSuit, memory) > 0
                else -> false
            }
            // Overtaking is justified only for a card that can win, when the team needs tricks or
            // can set the opponents, and when either a higher card likely sits behind or
            // partnerStillVulnerable holds.
            val vulnerable = canWin &&
                (teamNeedsTricks || settingOpportunity) &&
                (
                    higherCardInSuitLikelyBehind(
                        currentCard = currentWinningCard,
                        suit = leadSuit,
                        opponentsBehind = opponentsBehind,
                        memory = memory,
                        tricksElapsed = context.completedTricks.size,
                    ) ||
                        partnerStillVulnerable
                    )
            // trickPos 1 means only the partner's lead is in the trick. Winning when needed earns
            // 3.0 minus pip/100, and winning in bag danger costs 2.0. Ducking earns +1.0 for pip 7
            // or lower and -0.2 above that. This branch ignores the vulnerability test.
            if (trickPos == 1) {
                if (canWin && (teamNeedsTricks || settingOpportunity)) {
                    score += 3.0
                    score -= card.rank.pip / 100.0
                } else if (canWin && avoidBagTricks) {
                    score -= 2.0
                } else if (!canWin) {
                    score += if (card.rank.pip > Rank.SEVEN.pip) -0.2 else 1.0
                }
            } else if (canWin && vulnerable && !respondingToPartnerSignal) {
                score += 3.0
                score -= card.rank.pip / 100.0
            } else {
                if (canWin && !respondingToPartnerSignal) score -= 2.5
                if (!canWin && card.rank.pip <= Rank.SEVEN.pip) score += 1.3
            }

            // In a partner-led working suit, a signal response adds 2.3 times the signal weight on
            // top, and any low card adds 0.7 times it.
            if (
                partnerLed &&
                leadSuit == signal.possibleWorkingSuit &&
                teamNeedsTricks &&
                !avoidBagTricks
            ) {
                if (respondingToPartnerSignal) score += 2.3 * signalWeight
                if (card.rank.pip <= Rank.SEVEN.pip) score += 0.7 * signalWeight
            }
        } else {
            // With an opponent winning, hold-up discipline is dropped whenever a setting
            // opportunity exists.
            val holdUpDiscipline = !settingOpportunity && holdUpQualifies(context, leadSuit, memory)
            if (canWin && (teamNeedsTricks || settingOpportunity)) {
                score += 3.0
                score -= card.rank.pip / 100.0
                // Seat position shifts the weight of rank. Third seat (trickPos 2) adds pip/10 so
                // higher winners are favoured, second seat subtracts a further pip/40, and the
                // last seat keeps only -pip/100. Example for pip 10 in third seat: 3.0 - 0.10 +
                // 1.0 = 3.9.
                if (trickPos == 2) score += card.rank.pip / 10.0
                if (trickPos == 1) score -= card.rank.pip / 40.0

                if (holdUpDiscipline) {
                    score -= HOLD_UP_WIN_DISCOUNT
                }
            } else if (canWin && avoidBagTricks) {
                score -= 2.0
            } else if (!canWin) {
                score += if (card.rank.pip > Rank.SEVEN.pip) -0.2 else 1.0

                if (holdUpDiscipline && card.rank.pip <= Rank.SEVEN.pip) {
                    score += HOLD_UP_DUCK_BONUS
                }
            }
            // Any winning card here also gets the setting bonus from opponentSetPressureBonus,
            // from 0 up to 3.6.
            if (canWin) score += opponentSetPressureBonus(context)
        }

        // A high card of an encouraged suit that cannot win gets a small bonus, but only while the
        // team needs tricks and is not in bag danger.
        if (signal.encouragedSuits.contains(leadSuit) && teamNeedsTricks && !avoidBagTricks && card.rank.pip >= Rank.QUEEN.pip && !canWin) {
            score += 0.6 * signalWeight
        }
        // A third bag-danger term for a winning follow card, applied even when the partner-winning
        // branch has already deducted.
        if (avoidBagTricks && canWin && !isSettingOpportunity(context, canWin = true)) {
            score -= 3.0
        }
        return score
    }

    /**
     * Scores a card played while void in the led suit. A spade that can win is a cut and anything
     * else is a discard, because canBeat is false for an off-suit non-spade. cutWouldHold is true
     * for every non-spade.
     */
    private fun voidPlayScore(
        card: Card,
        leadSuit: Suit,
        currentWinningCard: Card,
        context: BotPlayContext,
        memory: PublicCardMemory,
        teamNeedsTricks: Boolean,
        avoidBagTricks: Boolean,
    ): Double {
        var score = 0.0
        // Returns 0.0 only for an empty trick; scoreCard never passes one here, since it requires
        // a current winner.
        val currentWinner = determineCurrentWinner(context.currentTrick) ?: return 0.0
        val partnerWinning = currentWinner.seat == context.partnerSeat
        val canWinWithSpade = canBeat(card, currentWinningCard, leadSuit)
        val settingOpportunity = isSettingOpportunity(context, canWinWithSpade)
        val seatsStillToAct = seatsStillToAct(context.seat, context.currentTrick.size)
        val cutWouldHold = candidateCutLikelyToHold(
            card = card,
            seatsStillToAct = seatsStillToAct,
            memory = memory,
            context = context,
            settingOpportunity = settingOpportunity,
        )

        if (partnerWinning) {
            val currentWinnerVulnerable = isCurrentWinnerVulnerableToOpponents(
                currentWinner = currentWinner,
                ledSuit = leadSuit,
                seatsStillToAct = seatsStillToAct,
                memory = memory,
                partnerSeat = context.partnerSeat,
                currentSeat = context.seat,
                tricksElapsed = context.completedTricks.size,
                bids = context.bids,
            )
            // Cutting over the partner earns 4.0 - pip/100 only when all of these hold: the
            // partner's card is vulnerable, the card is a winning spade, the team needs tricks or
            // can set, bag danger is absent or a set is possible, and the cut should hold.
            // Otherwise a side-suit discard gets +2.0 and a spade gets -1.5.
            val partnerPressure = currentWinnerVulnerable && canWinWithSpade &&
                card.suit == Suit.SPADES && (teamNeedsTricks || settingOpportunity)
            if (
                partnerPressure &&
                (!avoidBagTricks || settingOpportunity) &&
                cutWouldHold
            ) {
                score += 4.0 - (card.rank.pip / 100.0)
            } else if (card.suit != Suit.SPADES) {
                score += 2.0
            } else {
                score -= 1.5
            }
        } else {
            // Against an opponent, a principled cut scores 3.0, or 3.4 when overcutting a spade,
            // minus pip/100. For example, a spade of pip 5 over a spade scores 3.35.
            val cutPrincipled = canWinWithSpade &&
                card.suit == Suit.SPADES &&
                (teamNeedsTricks || settingOpportunity) &&
                (!avoidBagTricks || settingOpportunity) &&
                cutWouldHold
            if (cutPrincipled) {
                val overCut = currentWinningCard.suit == Suit.SPADES
                score += (if (overCut) 3.4 else 3.0) - (card.rank.pip / 100.0)
            } else if (canWinWithSpade && avoidBagTricks && !settingOpportunity) {
                score -= 2.5
            } else if (card.suit != Suit.SPADES) {
                score += 1.6
            } else {
                score -= 0.8
            }
            // The setting bonus goes to any spade cut expected to hold, even one that did not meet
            // cutPrincipled.
            if (canWinWithSpade && cutWouldHold) {
                score += opponentSetPressureBonus(context)
            }
        }
        return score
    }

    /**
     * Reads partner signals from every completed trick plus the current one. The latest partner
     * lead is always encouraged and sets the lead strength: King or higher is Strong, Ten up to
     * King is Medium, and anything lower is Weak. A lead of pip 7 or less also marks a soft
     * develop-suit signal.
     */
    private fun readPartnerSignals(context: BotPlayContext): PartnershipSignalRead {
        val reasons = mutableListOf<String>()
        val encouraged = mutableSetOf<Suit>()
        val discouraged = mutableSetOf<Suit>()

        val allTricks = context.completedTricks + listOf(context.currentTrick)
        val partnerLeadCards = allTricks
            .filter { it.isNotEmpty() && it.first().seat == context.partnerSeat }
            .map { it.first().card }
        val latestPartnerLead = partnerLeadCards.lastOrNull()
        val latestPartnerLedSuit = latestPartnerLead?.suit
        val leadStrength = when {
            latestPartnerLead == null -> SignalStrength.None
            latestPartnerLead.rank.pip >= Rank.KING.pip -> SignalStrength.Strong
            latestPartnerLead.rank.pip >= Rank.TEN.pip -> SignalStrength.Medium
            else -> SignalStrength.Weak
        }

        latestPartnerLedSuit?.let {
            encouraged += it
            reasons += "Partner led ${it.name.lowercase()}; treating as a possible working suit."
        }
        val leadSignalSuit = latestPartnerLead
            ?.takeIf { it.rank.pip <= Rank.SEVEN.pip }
            ?.suit
            ?.also {
                reasons += "Partner led low ${it.name.lowercase()}; reading as a soft develop-suit signal."
            }

        // Partner plays that are off-suit and not spades are read as discards: Jack or higher
        // encourages that suit, Six or lower discourages it, and cards in between say nothing.
        // Across tricks a suit can land in both sets, and nothing removes it from the other.
        allTricks.forEach { trick ->
            if (trick.isEmpty()) return@forEach
            val ledSuit = trick.first().card.suit
            // Only the partner's first play in a trick is used, and tricks the partner has not yet
            // played in are skipped.
            val partnerPlay = trick.firstOrNull { it.seat == context.partnerSeat } ?: return@forEach

            if (partnerPlay.card.suit != ledSuit && partnerPlay.card.suit != Suit.SPADES) {
                when {
                    partnerPlay.card.rank.pip >= Rank.JACK.pip -> {
                        encouraged += partnerPlay.card.suit
                        reasons += "Partner discarded high ${partnerPlay.card.suit.name.lowercase()} while void; weakly encouraging that suit."
                    }
                    partnerPlay.card.rank.pip <= Rank.SIX.pip -> {
                        discouraged += partnerPlay.card.suit
                        reasons += "Partner discarded low ${partnerPlay.card.suit.name.lowercase()} while void; weakly discouraging that suit."
                    }
                }
            }
        }

        return PartnershipSignalRead(
            latestPartnerLedSuit,
            latestPartnerLead,
            leadStrength,
            encouraged,
            discouraged,
            leadSignalSuit,
            reasons,
        )
    }

    /**
     * Decides whether a spade is expected to stay the winner once the remaining opponents play.
     * Side cards, an empty list of opponents behind, no higher spade out, or a threat of zero all
     * give true. Otherwise the threat score is compared with a tolerance.
     */
    private fun candidateCutLikelyToHold(
        card: Card,
        seatsStillToAct: List<Seat>,
        memory: PublicCardMemory,
        context: BotPlayContext,
        settingOpportunity: Boolean,
    ): Boolean {
        if (card.suit != Suit.SPADES) return true
        val opponentsBehind = seatsStillToAct.filter { it.team() != context.seat.team() }
        if (opponentsBehind.isEmpty()) return true

        val higherSpades = memory.remainingHigherSpadesThan(card)
        if (higherSpades.isEmpty()) return true
        val threatScore = higherCardThreatScore(
            higherCount = higherSpades.size,
            opponentsBehind = opponentsBehind,
            suit = Suit.SPADES,
            memory = memory,
            signaled = { seat -> bidSuggestsSpadeStrength(context.bids, seat) },
        )
        if (threatScore == 0) return true

        // Tolerance is 5 in the first 4 tricks. Later it depends on the margin (0 or less gives 4,
        // 1 gives 3, else 2) and is lifted to at least 3 for a setting opportunity. Example: 6
        // tricks done, margin 2, a setting chance and AGGRESSIVE willingness give max(2, 3) + 2 =
        // 5, so a threat of 4 holds.
        val baseTolerance = if (context.completedTricks.size < EARLY_HAND_SPECULATIVE_CUT_GATE) {
            CUT_RISK_TOLERANCE_EARLY_PHASE
        } else {
            val margin = teamTrickMargin(context)
            val trickContend = when {
                margin <= 0 -> CUT_RISK_TOLERANCE_LATE_DESPERATE
                margin == 1 -> CUT_RISK_TOLERANCE_LATE_TIGHT
                else -> CUT_RISK_TOLERANCE_LATE_FLOOR
            }
            kotlin.math.max(
                trickContend,
                if (settingOpportunity) CUT_RISK_TOLERANCE_SETTING_OPPORTUNITY else 0,
            )
        }
        val effectiveTolerance = baseTolerance + trumpCutToleranceDelta(context.trumpCutWillingness)
        // Tolerance is floored at 0, so CONSERVATIVE's -2 against the late floor of 2 rejects
        // every positive threat, and a forced holder's 99 exceeds any tolerance.
        return threatScore <= kotlin.math.max(effectiveTolerance, 0)
    }

    /**
     * Ties are exact Double equality on the summed scores. Among tied cards, those that follow the
     * led suit and beat the current winner sort first, then side suits before spades, then the
     * lowest pip. Example: a tied 5 and 9 of the led suit that both win lead to the 5 being
     * played.
     */
    private fun chooseBestCard(
        scores: Map<Card, Double>,
        context: BotPlayContext,
        leadSuit: Suit?,
        currentWinner: PlayedCard?,
    ): Card {
        // On an empty map bestScore falls back to 0.0 and the candidate set is empty, so the
        // sort's first() would throw; evaluate relies on at least one playable card.
        val bestScore = scores.maxByOrNull { it.value }?.value ?: 0.0
        val candidates = scores.filterValues { it == bestScore }.keys
        if (candidates.size == 1) return candidates.first()

        val winnerCard = currentWinner?.card
        return candidates.sortedWith(
            compareBy<Card> {
                when {
                    leadSuit != null && it.suit != leadSuit -> 1
                    winnerCard != null && !canBeat(it, winnerCard, leadSuit) -> 1
                    else -> 0
                }
            }.thenBy { if (it.suit == Suit.SPADES) 1 else 0 }
                .thenBy { it.rank.pip },
        ).first()
    }

    /**
     * Labels a card after scoring, and the label never feeds back into the scores. For a lead,
     * trump control is claimed for a spade held with five or more spades while tricks are needed,
     * or whenever the strip-trump gate passes. Otherwise low cards (pip 7 or less) are
     * working-suit leads and the rest are strong-suit leads.
     */
    private fun classifyIntent(
        selectedCard: Card,
        context: BotPlayContext,
        memory: PublicCardMemory,
        leadSuit: Suit?,
        currentWinner: PlayedCard?,
    ): BotPlayIntent {
        val teamNeeds = teamNeedsTricks(context)
        val avoidBagTricks = shouldAvoidExtraBags(context)
        val selfNil = context.nilBids.contains(context.seat)
        val partnerNil = context.nilBids.contains(context.partnerSeat)
        if (leadSuit == null) {
            val holdsControlForPulls =
                selectedCard.suit == Suit.SPADES &&
                    context.hand.count { it.suit == Suit.SPADES } >= 5 &&
                    teamNeeds
            return if (
                holdsControlForPulls ||
                qualifiesForStripTrumpLead(selectedCard, context, memory)
            ) {
                BotPlayIntent.LeadTrumpControl
            } else if (selectedCard.rank.pip <= Rank.SEVEN.pip) {
                BotPlayIntent.LeadLowFromWorkingSuit
            } else {
                BotPlayIntent.LeadStrongSuit
            }
        }

        val selectedCanWin = currentWinner != null && canBeat(selectedCard, currentWinner.card, leadSuit)
        val canFollow = context.hand.any { it.suit == leadSuit }
        val partnerWinning = currentWinner?.seat == context.partnerSeat

        // The when is ordered, so the first match wins: nil concerns, then follow-suit outcomes,
        // then cuts, then bag avoidance and the discard or trump-saving fallbacks. A winning
        // follow card while the team no longer needs tricks falls to FollowSupportPartnerSignal.
        return when {
            selfNil && selectedCanWin -> BotPlayIntent.ProtectNil
            selfNil && !selectedCanWin -> BotPlayIntent.ProtectNil
            partnerNil && selectedCanWin -> BotPlayIntent.CoverPartnerNil
            canFollow && selectedCanWin && teamNeeds -> BotPlayIntent.FollowWin
            canFollow && !selectedCanWin -> BotPlayIntent.FollowDuck
            canFollow && selectedCanWin -> BotPlayIntent.FollowSupportPartnerSignal
            !canFollow && partnerWinning && selectedCanWin && selectedCard.suit == Suit.SPADES -> BotPlayIntent.CutToProtectPartner
            !canFollow && !partnerWinning && selectedCanWin && selectedCard.suit == Suit.SPADES && currentWinner?.card?.suit == Suit.SPADES -> BotPlayIntent.OvercutOpponent
            !canFollow && !partnerWinning && selectedCanWin && selectedCard.suit == Suit.SPADES -> BotPlayIntent.CutToWin
            avoidBagTricks -> BotPlayIntent.AvoidBag
            selectedCard.suit != Suit.SPADES -> BotPlayIntent.SloughLoser
            else -> BotPlayIntent.SaveTrump
        }
    }

    /**
     * Builds human-readable reasons: the selection line, every partner-signal reason, then
     * optional notes on winner vulnerability, bag danger and a partner-void lead. distinct() drops
     * repeated lines, which readPartnerSignals produces when the same kind of discard repeats over
     * tricks.
     */
    private fun explainSelection(
        selectedCard: Card,
        intent: BotPlayIntent,
        context: BotPlayContext,
        memory: PublicCardMemory,
        signal: PartnershipSignalRead,
        leadSuit: Suit?,
        currentWinner: PlayedCard?,
    ): List<String> {
        val explanations = mutableListOf<String>()
        explanations += "Selected ${selectedCard.rank.label}${selectedCard.suit.symbol} with intent $intent."
        explanations += signal.reasons

        if (leadSuit != null && currentWinner != null) {
            val vulnerable = isCurrentWinnerVulnerableToOpponents(
                currentWinner = currentWinner,
                ledSuit = leadSuit,
                seatsStillToAct = seatsStillToAct(context.seat, context.currentTrick.size),
                memory = memory,
                partnerSeat = context.partnerSeat,
                currentSeat = context.seat,
                tricksElapsed = context.completedTricks.size,
                bids = context.bids,
            )
            if (vulnerable) explanations += "Current winner is vulnerable to opponents still to act."
        }
        if (shouldAvoidExtraBags(context)) {
            explanations += "Bag danger active after contract made; avoiding unnecessary extra tricks."
        }
        if (leadSuit == null && memory.knownVoid(context.partnerSeat, selectedCard.suit) && selectedCard.suit != Suit.SPADES) {
            explanations += "Partner is known void in ${selectedCard.suit.name.lowercase()}; lead can create a cut setup."
        }
        return explanations.distinct()
    }

    /**
     * True while the partnership's combined tricks are below its combined bid; when both bids are
     * 0 it is always false.
     */
    private fun teamNeedsTricks(context: BotPlayContext): Boolean {
        val selfBid = context.bids[context.seat] ?: 0
        val partnerBid = context.bids[context.partnerSeat] ?: 0
        val teamBid = normalizeBid(selfBid) + normalizeBid(partnerBid)
        val teamTricks = (context.tricksTaken[context.seat] ?: 0) + (context.tricksTaken[context.partnerSeat] ?: 0)
        return teamTricks < teamBid
    }

    // Bonus for winning a trick that pushes the opponents toward failing their contract.
    private fun opponentSetPressureBonus(context: BotPlayContext): Double {
        val opponentSeats = Seat.entries.filter { it.team() != context.seat.team() }
        val opponentBid = opponentSeats.sumOf { normalizeBid(context.bids[it] ?: 0) }
        val opponentTricksNeeded = opponentBid - opponentSeats.sumOf { context.tricksTaken[it] ?: 0 }
        if (opponentTricksNeeded <= 0) return 0.0
        val tricksRemaining = 13 - context.completedTricks.size
        val opponentMargin = tricksRemaining - opponentTricksNeeded
        // Example: opponents who bid 6 and hold 2 need 4; with 7 tricks completed, 6 remain, so
        // the margin is 2 and the bonus 1.8. A negative margin, when they can no longer make their
        // bid, gives 0, as does a margin of 4 or more.
        return when (opponentMargin) {
            0 -> 3.6
            1 -> 3.0
            2 -> 1.8
            3 -> 0.8
            else -> 0.0
        }
    }

    /**
     * True only for a winning card while opponentSetPressureBonus is positive, that is while the
     * opponents still need tricks and their margin is 0 to 3.
     */
    private fun isSettingOpportunity(context: BotPlayContext, canWin: Boolean): Boolean =
        canWin && opponentSetPressureBonus(context) > 0.0

    /**
     * Bag danger means bag penalties are on, the team bid above zero, it has already taken its bid
     * and its bag count is 8 or more. Once set, scoreCard, leadCardScore and followSuitScore each
     * push toward losing tricks.
     */
    private fun shouldAvoidExtraBags(context: BotPlayContext): Boolean {
        if (!context.settings.bagPenaltyEnabled) return false
        val selfBid = normalizeBid(context.bids[context.seat] ?: 0)
        val partnerBid = normalizeBid(context.bids[context.partnerSeat] ?: 0)
        val teamBid = selfBid + partnerBid
        val teamTricks = (context.tricksTaken[context.seat] ?: 0) + (context.tricksTaken[context.partnerSeat] ?: 0)
        val contractMade = teamBid > 0 && teamTricks >= teamBid
        val teamBags = context.bags[context.seat.team()] ?: 0
        return contractMade && teamBags >= 8
    }

    private fun normalizeBid(bid: Int): Int = if (bid == 0) 0 else bid

    /**
     * Scales the third-hand-high reward of 15 to 9, 15 or 22.5.
     */
    private fun thirdHandPressureMultiplier(profile: BotRiskProfile): Double = when (profile) {
        BotRiskProfile.Conservative -> 0.6
        BotRiskProfile.Balanced -> 1.0
        BotRiskProfile.Aggressive -> 1.5
    }

    /**
     * Works the other way from the third-hand scale: caution raises the second-hand-low reward to
     * 8.4 and aggression cuts it to 3.6.
     */
    private fun secondHandCautionMultiplier(profile: BotRiskProfile): Double = when (profile) {
        BotRiskProfile.Conservative -> 1.4
        BotRiskProfile.Balanced -> 1.0
        BotRiskProfile.Aggressive -> 0.6
    }

    private fun bagAversionMultiplier(profile: BotRiskProfile): Double = when (profile) {
        BotRiskProfile.Conservative -> 1.25
        BotRiskProfile.Balanced -> 1.0
        BotRiskProfile.Aggressive -> 0.65
    }

    /**
     * An explicit caution setting overrides the risk profile; MATCH_DIFFICULTY defers to the
     * profile's values, which are the same three numbers.
     */
    private fun bagAversionMultiplier(context: BotPlayContext): Double = when (context.bagCaution) {
        PartnerBagCaution.MATCH_DIFFICULTY -> bagAversionMultiplier(context.riskProfile)
        PartnerBagCaution.LOW -> 0.65
        PartnerBagCaution.BALANCED -> 1.0
        PartnerBagCaution.HIGH -> 1.25
    }

    /**
     * The attacking and passive lead weights mirror each other, so one style's boost is the
     * other's damping (1.55 against 0.55).
     */
    private fun attackingLeadMultiplier(style: PartnerSuitLeadStyle): Double = when (style) {
        PartnerSuitLeadStyle.PASSIVE -> 0.55
        PartnerSuitLeadStyle.BALANCED -> 1.0
        PartnerSuitLeadStyle.ATTACKING -> 1.55
    }

    private fun passiveLeadMultiplier(style: PartnerSuitLeadStyle): Double = when (style) {
        PartnerSuitLeadStyle.PASSIVE -> 1.45
        PartnerSuitLeadStyle.BALANCED -> 1.0
        PartnerSuitLeadStyle.ATTACKING -> 0.55
    }

    /**
     * OFF yields 0.0, which zeroes every signal bonus and, through the signalWeight > 0 test,
     * shuts off the signal-response path in followSuitScore.
     */
    private fun signalingMultiplier(intensity: PartnerSignalingIntensity): Double = when (intensity) {
        PartnerSignalingIntensity.OFF -> 0.0
        PartnerSignalingIntensity.NORMAL -> 1.0
        PartnerSignalingIntensity.EMPHATIC -> 1.65
    }

    /**
     * Added to the cut tolerance in candidateCutLikelyToHold; MATCH_DIFFICULTY is treated the same
     * as BALANCED.
     */
    private fun trumpCutToleranceDelta(willingness: PartnerTrumpCutWillingness): Int = when (willingness) {
        PartnerTrumpCutWillingness.MATCH_DIFFICULTY, PartnerTrumpCutWillingness.BALANCED -> 0
        PartnerTrumpCutWillingness.CONSERVATIVE -> -2
        PartnerTrumpCutWillingness.AGGRESSIVE -> 2
    }

    // Short-suited side aces grow more urgent to cash as the hand goes on, before they can be trumped.
    private fun aceCashUrgency(card: Card, context: BotPlayContext): Double {
        // Only a side-suit Ace held with at most one other card of its suit qualifies.
        if (card.rank != Rank.ACE || card.suit == Suit.SPADES) return 0.0
        val ownSuitLength = context.hand.count { it.suit == card.suit }
        if (ownSuitLength > 2) return 0.0
        // Elapsed tricks are capped at 8, so the Balanced value rises from 1.0 at the start to
        // 2.2; 4 tricks give 1.6, and Conservative multiplies by 1.25.
        val tricksElapsed = context.completedTricks.size.coerceAtMost(8)
        return (tricksElapsed * 0.15 + 1.0) * aceCashCautionMultiplier(context.riskProfile)
    }

    private fun aceCashCautionMultiplier(profile: BotRiskProfile): Double = when (profile) {
        BotRiskProfile.Conservative -> 1.25
        BotRiskProfile.Balanced -> 1.0
        BotRiskProfile.Aggressive -> 0.8
    }

    /**
     * Team bags are clamped to 0..7 for graduated pressure, and the level is 0 when bag penalties
     * are off. scoreCard uses it only outside bag danger, which begins at 8 bags.
     */
    private fun graduatedBagLevel(context: BotPlayContext): Int {
        if (!context.settings.bagPenaltyEnabled) return 0
        val teamBags = context.bags[context.seat.team()] ?: 0
        return teamBags.coerceIn(0, 7)
    }

    /**
     * If any spades were played, the highest spade by pip wins; otherwise the highest card of the
     * led suit wins. The led-suit filter always contains the first card, so maxBy never sees an
     * empty list.
     */
    private fun determineCurrentWinner(trick: List<PlayedCard>): PlayedCard? {
        if (trick.isEmpty()) return null
        val leadSuit = trick.first().card.suit
        val trumps = trick.filter { it.card.suit == Suit.SPADES }
        return if (trumps.isNotEmpty()) {
            trumps.maxBy { it.card.rank.pip }
        } else {
            trick.filter { it.card.suit == leadSuit }.maxBy { it.card.rank.pip }
        }
    }

    /**
     * Returns the seats after seat, in Seat.next() order, that still play in this trick, which is
     * 3 minus the cards already played. Example: with one card played it returns two seats,
     * seat.next() and the one after it.
     */
    private fun seatsStillToAct(seat: Seat, cardsAlreadyInTrick: Int): List<Seat> {
        val remaining = (3 - cardsAlreadyInTrick).coerceAtLeast(0)
        if (remaining == 0) return emptyList()
        val seats = mutableListOf<Seat>()
        var nextSeat = seat.next()
        repeat(remaining) {
            seats += nextSeat
            nextSeat = nextSeat.next()
        }
        return seats
    }

    /**
     * A spade beats any non-spade and loses to any higher spade. A non-spade never beats a spade.
     * Otherwise the card must be in the led suit, and then it beats a winner that is off-suit or
     * lower. With a null leadSuit, a non-spade never beats a non-spade winner.
     */
    internal fun canBeat(card: Card, currentWinning: Card, leadSuit: Suit?): Boolean {
        val cardIsTrump = card.suit == Suit.SPADES
        val winningIsTrump = currentWinning.suit == Suit.SPADES
        return when {
            cardIsTrump && !winningIsTrump -> true
            !cardIsTrump && winningIsTrump -> false
            cardIsTrump && winningIsTrump -> card.rank.pip > currentWinning.rank.pip
            else -> {
                if (card.suit != leadSuit) return false
                if (currentWinning.suit != leadSuit) return true
                card.rank.pip > currentWinning.rank.pip
            }
        }
    }
}
