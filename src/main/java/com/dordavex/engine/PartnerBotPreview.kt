package com.dordavex.engine

/**
 * Previews what the partner bot would do with a given hand under given settings: it runs
 * [BotBidEvaluator] and [BotPlayEvaluator] for the North seat and reports the recommended
 * bid and the opening lead. Score and game context are left at their defaults.
 */
object PartnerBotPreview {

    data class SampleHandPreview(
        val hand: List<Card>,
        val bidEvaluation: BidEvaluation,
        val openingLeadCard: Card,
        val openingLeadReasons: List<String>
    )

    /**
     * Deals a reproducible sample hand for [seed]: the North seat's hand from a shuffled deck,
     * not tied to any actual game state.
     */
    fun dealSampleHand(seed: Long): List<Card> =
        SpadesEngine.deal(SpadesEngine.shuffleDeck(seed)).getValue(Seat.NORTH)

    /**
     * The bid is evaluated first because the play context needs it. A recommended bid of 0 puts
     * North in nilBids, so the opening lead is chosen as a nil bidder.
     */
    fun preview(
        hand: List<Card>,
        settings: PartnerBotSettings,
        difficulty: BotDifficulty
    ): SampleHandPreview {
        /**
         * An empty hand fails here with IllegalArgumentException.
         */
        require(hand.isNotEmpty()) { "Preview hand cannot be empty." }

        /**
         * The bid uses bidAggression and the lead uses playAggression. Each is resolved against
         * the same difficulty separately.
         */
        val bidEvaluation = BotBidEvaluator.evaluate(
            BidContext(
                seat = Seat.NORTH,
                hand = hand,
                riskProfile = SpadesEngine.resolveRiskProfile(difficulty, settings.bidAggression),
                nilTendency = settings.nilTendency
            )
        )

        /**
         * This models the first lead of the hand: no plays or tricks yet, every card legal, and
         * only North's bid known.
         */
        val playContext = BotPlayContext(
            seat = Seat.NORTH,
            hand = hand,
            playableCards = hand,
            currentTrick = emptyList(),
            completedTricks = emptyList(),
            bids = mapOf(Seat.NORTH to bidEvaluation.recommendedBid),
            tricksTaken = emptyMap(),
            scores = emptyMap(),
            bags = emptyMap(),
            nilBids = if (bidEvaluation.recommendedBid == 0) setOf(Seat.NORTH) else emptySet(),
            partnerSeat = partnerOf(Seat.NORTH),
            settings = GameSettings(),
            riskProfile = SpadesEngine.resolveRiskProfile(difficulty, settings.playAggression),
            suitLeadStyle = settings.suitLeadStyle,
            signalingIntensity = settings.signalingIntensity,
            bagCaution = settings.bagCaution,
            trumpCutWillingness = settings.trumpCutWillingness,
            sandbagTactics = settings.sandbagTactics
        )
        val playEvaluation = BotPlayEvaluator.evaluate(playContext)

        return SampleHandPreview(
            hand = hand,
            bidEvaluation = bidEvaluation,
            openingLeadCard = playEvaluation.selectedCard,
            openingLeadReasons = playEvaluation.reasons
        )
    }
}
