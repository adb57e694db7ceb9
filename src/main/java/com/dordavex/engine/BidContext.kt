package com.dordavex.engine

/**
 * All game context needed to make a bid decision.
 *
 * @param seat Which seat is bidding
 * @param hand The bot's cards
 * @param bidsSoFar Bids from seats that already bid this round
 * @param tricksTaken Tricks already taken this round
 * @param partnerSeat The bot's partner seat, if any
 * @param teamScore Current team cumulative score
 * @param opponentScore Current opponent cumulative score
 * @param teamBags Current team bag count
 * @param targetScore Target score for the game (e.g., 500)
 * @param nilAllowed Whether nil bids are permitted
 * @param riskProfile How aggressive the bot should be
 * @param nilTendency Partner's nil tendency
 */
data class BidContext(
    val seat: Seat,
    val hand: List<Card>,
    val bidsSoFar: Map<Seat, Int> = emptyMap(),
    val tricksTaken: Map<Seat, Int> = emptyMap(),
    val partnerSeat: Seat? = partnerOf(seat),
    val teamScore: Int = 0,
    val opponentScore: Int = 0,
    val teamBags: Int = 0,
    val targetScore: Int = 500,
    val nilAllowed: Boolean = true,
    val riskProfile: BotRiskProfile = BotRiskProfile.Balanced,
    val nilTendency: PartnerNilTendency = PartnerNilTendency.MATCH_DIFFICULTY
)
