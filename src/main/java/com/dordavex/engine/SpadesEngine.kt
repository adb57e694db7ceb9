/*
 * Runs a four-seat Spades game as a chain of state transitions: each public step takes a
 * GameState, uses require to check the phase (and the acting seat where it matters), and returns a
 * copied state with the next phase. A game goes from startNewGame through dealing, bidding, bid
 * reveal and team announcement, then a TURN_START, PLAYING and CONFIRM_PLAY loop for each card,
 * trick resolution, and scoring through applyHandScore and scoreHand. Scoring ends in either
 * HAND_RESULTS, which leads to nextHand, or GAME_OVER. Card and bid legality is recomputed from
 * the state on every move by legalCards and canSeatStillMeetBoardWithBid. Bot bids, bot plays and
 * South's grading build their contexts from that same state. Pause, timeout and rules-interrupt
 * phases sit beside the main flow and return to it.
 */
package com.dordavex.engine

import kotlin.math.max
import kotlin.random.Random

/**
 * Has no fields. All game data lives in the GameState values passed in and returned, so the caller
 * must keep the latest returned state and pass it to the next call.
 */
object SpadesEngine {

    fun createDeck(): List<Card> {
        // Builds one card for each Suit and Rank pair, suit-major in enum order. deal requires
        // exactly 52 cards, so this depends on the enums yielding 4 × 13 entries.
        return Suit.entries.flatMap { suit ->
            Rank.entries.map { rank -> Card(suit = suit, rank = rank) }
        }
    }

    fun shuffleDeck(seed: Long): List<Card> {
        // Random(seed) is deterministic, so the same seed always gives the same order. This is
        // what lets handSeed reproduce a deal.
        return createDeck().shuffled(Random(seed))
    }

    /**
     * Deals contiguous 13-card blocks rather than one card at a time in turn. North gets indices
     * 0–12, East 13–25, South 26–38 and West 39–51, and each block is passed through sortHand.
     */
    fun deal(deck: List<Card>): Map<Seat, List<Card>> {
        // Any other size would make the fixed slices fail or drop cards, so the size is checked
        // before slicing.
        require(deck.size == 52) { "Deck must contain 52 cards." }

        val northHand = sortHand(deck.slice(0..12))
        val eastHand = sortHand(deck.slice(13..25))
        val southHand = sortHand(deck.slice(26..38))
        val westHand = sortHand(deck.slice(39..51))
        return mapOf(
            Seat.NORTH to northHand,
            Seat.EAST to eastHand,
            Seat.SOUTH to southHand,
            Seat.WEST to westHand
        )
    }

    /**
     * The default seed is drawn from the shared Random, so only an explicit seed makes the first
     * deal repeatable. The same value goes into both handSeed and tableSeed. The turnSeat and
     * BIDDING phase given here are overwritten by startNewHand, which sets DEALING and the seat
     * after the dealer. The caller must call beginBidding next.
     */
    fun startNewGame(
        settings: GameSettings = GameSettings(),
        seed: Long = Random.nextLong()
    ): GameState {
        // Scores and bags start at zero for every team. The dealer starts at North, so the first
        // bidder is North.next().
        return startNewHand(
            GameState(
                settings = settings,
                handSeed = seed,
                tableSeed = seed,
                dealerSeat = Seat.NORTH,
                turnSeat = Seat.NORTH,
                phase = GamePhase.BIDDING,
                teamScores = Team.entries.associateWith { 0 },
                teamBags = Team.entries.associateWith { 0 }
            )
        )
    }

    /**
     * Resets only per-hand fields. Team scores, bags, set streaks, momentum, dealer and hand
     * number carry over unchanged from the given state.
     */
    fun startNewHand(state: GameState): GameState {
        // Reshuffles from state.handSeed, so nextHand must store the new seed before calling this.
        val deck = shuffleDeck(state.handSeed)
        val hands = deal(deck)
        // Bidding opens with the seat after the dealer. placeBid also hands the opening lead to
        // this seat.
        val firstBidder = state.dealerSeat.next()
        // Every seat's bid is set to null here. placeBid treats the bidding as complete only when
        // no null value remains.
        return state.copy(
            turnSeat = firstBidder,
            phase = GamePhase.DEALING,
            hands = hands,
            bids = Seat.entries.associateWith { null },
            tricksTaken = Seat.entries.associateWith { 0 },
            completedTricks = emptyList(),
            currentTrick = emptyList(),
            tricksPlayed = 0,
            lastHandScore = null,
            winner = null,
            phaseBeforePause = null,
            pendingCard = null,
            pendingSeat = null,
            interruptMessage = null
        )
    }

    fun beginBidding(state: GameState): GameState {
        // The DEALING phase exists so the deal can be shown before any bid is accepted.
        require(state.phase == GamePhase.DEALING) { "Hand is not in dealing phase." }
        return state.copy(phase = GamePhase.BIDDING)
    }

    /**
     * Spades count as broken once any spade appears in a finished trick or the current trick,
     * whether it was led or played off-suit. The value is derived each time rather than stored.
     */
    fun spadesBroken(completedTricks: List<List<PlayedCard>>, currentTrick: List<PlayedCard>): Boolean {
        return completedTricks.any { trick -> trick.any { it.card.suit == Suit.SPADES } } ||
            currentTrick.any { it.card.suit == Suit.SPADES }
    }

    /**
     * Rules for which cards may be played. On a lead, the whole hand is legal if spades may always
     * be led or are already broken; otherwise only non-spades are legal, unless the hand holds
     * only spades, in which case ifEmpty returns the whole hand. When following, a seat must play
     * the lead suit if it holds any; otherwise every card, spades included, is legal. An empty
     * hand yields an empty list.
     */
    fun legalCards(
        hand: List<Card>,
        currentTrick: List<PlayedCard>,
        settings: GameSettings,
        spadesBroken: Boolean
    ): List<Card> {
        if (currentTrick.isEmpty()) {
            return if (settings.spadesCanLeadAnytime || spadesBroken) {
                hand
            } else {
                hand.filter { it.suit != Suit.SPADES }.ifEmpty { hand }
            }
        }

        // The lead suit comes from the first card played into the trick, not from any stored
        // field.
        val leadSuit = currentTrick.first().card.suit
        val followSuitCards = hand.filter { it.suit == leadSuit }
        // For example, with hearts led and no hearts in hand, the whole hand comes back, so a
        // spade may be played to trump.
        return if (followSuitCards.isNotEmpty()) followSuitCards else hand
    }

    /**
     * Checks run in this order: phase, turn, range 0–13, nil allowed, then the board minimum. A
     * seat cannot bid twice in one round, because turnSeat moves on after each bid.
     */
    fun placeBid(state: GameState, seat: Seat, bid: Int): GameState {
        require(state.phase == GamePhase.BIDDING) { "Not in bidding phase." }
        require(seat == state.turnSeat) { "Not this seat's turn to bid." }
        require(bid in 0..13) { "Bid out of range." }
        require(state.settings.nilEnabled || bid > 0) { "Nil bid disabled." }
        // The message names the board minimum when one is set. Otherwise the check cannot fail,
        // because canSeatStillMeetBoardWithBid returns true.
        require(canSeatStillMeetBoardWithBid(state, seat, bid)) {
            state.settings.boardMinTeamBid?.let { "Team must bid at least $it books for board." } ?: "Invalid bid."
        }

        val updatedBids = state.bids.toMutableMap()
        updatedBids[seat] = bid

        val nextSeat = seat.next()
        // Completion is detected from the map itself, so it depends on startNewHand having put
        // every seat in the map as null.
        val biddingComplete = updatedBids.values.all { it != null }

        return if (biddingComplete) {
            state.copy(
                bids = updatedBids,
                turnSeat = state.dealerSeat.next(),
                phase = GamePhase.BID_REVEAL
            )
        } else {
            state.copy(
                bids = updatedBids,
                turnSeat = nextSeat
            )
        }
    }

    /**
     * Lists the candidate bids in ascending order: 0 first when nil is enabled, then 1–13. Outside
     * BIDDING the list is returned unfiltered. During bidding it is trimmed by the board rule; for
     * example, with a board minimum of 10 and a partner bid of 3, only 7–13 remain. The list can
     * come back empty if the partner's bid leaves no reachable total.
     */
    fun availableBidsForSeat(state: GameState, seat: Seat): List<Int> {
        val baseBids = buildList {
            if (state.settings.nilEnabled) add(0)
            addAll(1..13)
        }
        if (state.phase != GamePhase.BIDDING) return baseBids
        return baseBids.filter { canSeatStillMeetBoardWithBid(state, seat, it) }
    }

    fun showTeamBidAnnouncement(state: GameState): GameState {
        // Only reachable after placeBid has filled every seat's bid.
        require(state.phase == GamePhase.BID_REVEAL) { "Bids are not finalized." }
        return state.copy(phase = GamePhase.TEAM_BID_ANNOUNCE)
    }

    fun beginPlay(state: GameState): GameState {
        // Also clears any pending card left in the state, so play starts without a selection.
        require(state.phase == GamePhase.TEAM_BID_ANNOUNCE) { "Team bid announcement not shown." }
        return state.copy(
            phase = GamePhase.TURN_START,
            pendingCard = null,
            pendingSeat = null
        )
    }

    fun beginTurn(state: GameState): GameState {
        // Every card passes through TURN_START before PLAYING, including the first card after a
        // completed trick.
        require(state.phase == GamePhase.TURN_START) { "Not at turn start." }
        return state.copy(phase = GamePhase.PLAYING)
    }

    /**
     * Runs the same seat, hand and legality checks as playCard, then only records the choice. The
     * hand is not changed until confirmPlay.
     */
    fun enterConfirmPlay(state: GameState, seat: Seat, card: Card): GameState {
        require(state.phase == GamePhase.PLAYING) { "Not in playing phase." }
        require(seat == state.turnSeat) { "Not this seat's turn." }
        val hand = state.hands[seat].orEmpty()
        require(card in hand) { "Card not found in hand." }
        val legal = legalCards(hand, state.currentTrick, state.settings, spadesBroken(state.completedTricks, state.currentTrick))
        require(card in legal) { "Illegal card play." }
        return state.copy(
            phase = GamePhase.CONFIRM_PLAY,
            pendingCard = card,
            pendingSeat = seat
        )
    }

    fun cancelConfirmPlay(state: GameState): GameState {
        // Returns to PLAYING with the same turnSeat, so the same seat chooses again.
        require(state.phase == GamePhase.CONFIRM_PLAY) { "No pending play to cancel." }
        return state.copy(
            phase = GamePhase.PLAYING,
            pendingCard = null,
            pendingSeat = null
        )
    }

    /**
     * Resets the phase to PLAYING because playCard requires it. playCard then re-checks the
     * pending card's legality against the current state.
     */
    fun confirmPlay(state: GameState): GameState {
        require(state.phase == GamePhase.CONFIRM_PLAY) { "No pending play to confirm." }
        val seat = requireNotNull(state.pendingSeat) { "Missing pending seat." }
        val card = requireNotNull(state.pendingCard) { "Missing pending card." }
        return playCard(
            state.copy(phase = GamePhase.PLAYING, pendingCard = null, pendingSeat = null),
            seat,
            card
        )
    }

    fun enterPause(state: GameState): GameState {
        // Any other phase can be paused, including bidding, confirmations and interrupts, because
        // the exact phase is remembered.
        require(state.phase !in setOf(GamePhase.GAME_OVER, GamePhase.MATCH_RESULTS)) { "Cannot pause terminal phase." }
        require(state.phase != GamePhase.PAUSED) { "Already paused." }
        return state.copy(phase = GamePhase.PAUSED, phaseBeforePause = state.phase)
    }

    fun resumeFromPause(state: GameState): GameState {
        require(state.phase == GamePhase.PAUSED) { "Not paused." }
        // Restores the remembered phase exactly. Pending card and seat are left untouched, so a
        // paused confirmation resumes as it was.
        val returnPhase = requireNotNull(state.phaseBeforePause) { "Missing paused phase." }
        return state.copy(phase = returnPhase, phaseBeforePause = null)
    }

    fun enterTurnTimeout(state: GameState): GameState {
        // A timeout is accepted only in PLAYING, not while a play is awaiting confirmation.
        require(state.phase == GamePhase.PLAYING) { "Timeout only valid during play." }
        return state.copy(phase = GamePhase.TURN_TIMEOUT)
    }

    /**
     * Plays a card automatically for the seat whose turn it is. South gets its lowest-pip legal
     * card. Other seats use botPlayCard with the given difficulty. Any problem becomes a
     * RULES_INTERRUPT carrying a message instead of an exception, and the interrupt is built from
     * the timeout-phase state.
     */
    fun resolveTurnTimeout(
        state: GameState,
        difficulty: BotDifficulty,
        partnerBotSettings: PartnerBotSettings = PartnerBotSettings()
    ): GameState {
        require(state.phase == GamePhase.TURN_TIMEOUT) { "Not in timeout phase." }
        val seat = state.turnSeat
        val hand = state.hands[seat].orEmpty()
        if (hand.isEmpty()) return enterRulesInterrupt(state, "Timeout could not resolve: empty hand.")
        val legal = legalCards(hand, state.currentTrick, state.settings, spadesBroken(state.completedTricks, state.currentTrick))
        if (legal.isEmpty()) return enterRulesInterrupt(state, "Timeout could not resolve: no legal cards.")

        val autoCard = when (seat) {
            // With equal pips in different suits, minBy keeps the first card in legal order, which
            // follows hand order.
            Seat.SOUTH -> legal.minBy { it.rank.pip }
            else -> botPlayCard(state.copy(phase = GamePhase.PLAYING), hand, difficulty, partnerBotSettings)
        }
        // Catches any Throwable from playCard, including failed require checks, and turns its
        // message into the interrupt text.
        return try {
            playCard(state.copy(phase = GamePhase.PLAYING), seat, autoCard)
        } catch (err: Throwable) {
            enterRulesInterrupt(state, err.message ?: "Timeout rule conflict.")
        }
    }

    fun beginRoundTransition(state: GameState): GameState {
        // Gives the caller a phase in which to show a transition between hand results and the next
        // deal.
        require(state.phase == GamePhase.HAND_RESULTS) { "Hand results are not ready." }
        return state.copy(phase = GamePhase.ROUND_TRANSITION)
    }

    fun finishRoundTransition(state: GameState): GameState {
        require(state.phase == GamePhase.ROUND_TRANSITION) { "Not in round transition." }
        // Sets the phase back to HAND_RESULTS only so that nextHand's precondition passes.
        return nextHand(state.copy(phase = GamePhase.HAND_RESULTS))
    }

    fun showMatchResults(state: GameState): GameState {
        // Reachable only after applyHandScore has set a winner and GAME_OVER.
        require(state.phase == GamePhase.GAME_OVER) { "Match is not over." }
        return state.copy(phase = GamePhase.MATCH_RESULTS)
    }

    /**
     * Has no phase check, so any step may call it. It leaves pending card, pending seat and
     * turnSeat as they were.
     */
    fun enterRulesInterrupt(state: GameState, message: String): GameState {
        return state.copy(phase = GamePhase.RULES_INTERRUPT, interruptMessage = message)
    }

    fun recoverFromRulesInterrupt(state: GameState): GameState {
        // Resumes at TURN_START with the same turnSeat and clears the pending selection and the
        // message. phaseBeforePause is not touched.
        require(state.phase == GamePhase.RULES_INTERRUPT) { "No rules interrupt to recover from." }
        return state.copy(
            phase = GamePhase.TURN_START,
            pendingCard = null,
            pendingSeat = null,
            interruptMessage = null
        )
    }

    /**
     * Applies [seat] playing legal [card] and advances trick / hand state (after selection / confirmation).
     */
    fun playCard(state: GameState, seat: Seat, card: Card): GameState {
        // Repeats every check from enterConfirmPlay because resolveTurnTimeout and direct callers
        // reach this method without going through confirmation.
        require(state.phase == GamePhase.PLAYING) { "Not in playing phase." }
        require(seat == state.turnSeat) { "Not this seat's turn." }

        val hand = state.hands[seat].orEmpty()
        require(card in hand) { "Card not found in hand." }
        val legal = legalCards(hand, state.currentTrick, state.settings, spadesBroken(state.completedTricks, state.currentTrick))
        require(card in legal) { "Illegal card play." }

        val updatedHands = state.hands.toMutableMap()
        // filterNot removes every card equal to the played one. A single 52-card deck holds one
        // copy of each card, so exactly one card leaves the hand.
        updatedHands[seat] = sortHand(hand.filterNot { it == card })

        val newTrick = state.currentTrick + PlayedCard(seat, card)
        // With fewer than four cards played, the turn passes to seat.next() and play returns to
        // TURN_START.
        if (newTrick.size < 4) {
            return state.copy(
                hands = updatedHands,
                currentTrick = newTrick,
                turnSeat = seat.next(),
                phase = GamePhase.TURN_START
            )
        }

        val leadSuit = newTrick.first().card.suit
        // Once the fourth card is in, the winner is decided, is credited one trick, and leads the
        // next trick through turnSeat.
        val trickWinner = determineTrickWinner(newTrick, leadSuit)
        val updatedTricks = state.tricksTaken.toMutableMap()
        // getValue throws if a seat is missing. startNewHand puts 0 in the map for every seat.
        updatedTricks[trickWinner] = updatedTricks.getValue(trickWinner) + 1
        val nextTricksPlayed = state.tricksPlayed + 1

        // The finished trick is appended to completedTricks. In the non-final case it also stays
        // as currentTrick until resolveTrick clears it, so it can still be shown.
        val newCompleted = state.completedTricks + listOf(newTrick)
        // The 13th trick skips TRICK_RESOLVING. It clears currentTrick at once, and applyHandScore
        // replaces HAND_SCORING with GAME_OVER or HAND_RESULTS.
        if (nextTricksPlayed == 13) {
            return applyHandScore(
                state.copy(
                    hands = updatedHands,
                    currentTrick = emptyList(),
                    completedTricks = newCompleted,
                    tricksTaken = updatedTricks,
                    tricksPlayed = nextTricksPlayed,
                    turnSeat = trickWinner,
                    phase = GamePhase.HAND_SCORING
                )
            )
        }

        return state.copy(
            hands = updatedHands,
            currentTrick = newTrick,
            completedTricks = newCompleted,
            tricksTaken = updatedTricks,
            tricksPlayed = nextTricksPlayed,
            turnSeat = trickWinner,
            phase = GamePhase.TRICK_RESOLVING
        )
    }

    /**
     * Clears the shown trick only. The next leader was already set to the trick winner by
     * playCard.
     */
    fun resolveTrick(state: GameState): GameState {
        require(state.phase == GamePhase.TRICK_RESOLVING) { "Not resolving a trick." }
        require(state.currentTrick.size == 4) { "A full trick is required to resolve." }

        return state.copy(
            currentTrick = emptyList(),
            phase = GamePhase.TURN_START
        )
    }

    /**
     * The highest spade wins if any spade was played; otherwise the highest card in the lead suit
     * wins. Off-suit non-spades never win. For example, with ♥5 led and ♥K, ♣A and ♠2 played, ♠2
     * wins.
     */
    fun determineTrickWinner(trick: List<PlayedCard>, leadSuit: Suit): Seat {
        require(trick.size == 4) { "A full trick requires 4 cards." }
        val trumpCards = trick.filter { it.card.suit == Suit.SPADES }
        return if (trumpCards.isNotEmpty()) {
            trumpCards.maxBy { it.card.rank.pip }.seat
        } else {
            // The lead suit must be the suit of a card in the trick, or this filter is empty and
            // maxBy throws. playCard passes the first card's suit.
            trick.filter { it.card.suit == leadSuit }.maxBy { it.card.rank.pip }.seat
        }
    }

    /**
     * Folds scoreHand's result into the state and decides whether the match has ended. The
     * set-streak threshold takes precedence over reaching the target score, and the phase becomes
     * GAME_OVER only when a winner exists.
     */
    fun applyHandScore(state: GameState): GameState {
        val handScore = scoreHand(state)

        // A null consecutiveSets turns the auto-lose rule off.
        val streakThreshold = state.settings.setStreakAutoLoseThreshold.consecutiveSets
        // singleOrNull means that when both teams reach the streak threshold in the same hand,
        // neither one auto-loses, and the score decides.
        val autoLoseTeam = streakThreshold?.let { threshold ->
            Team.entries.filter { team ->
                handScore.updatedSetStreaks.getValue(team) >= threshold
            }.singleOrNull()
        }

        val targetReached = Team.entries.filter { team ->
            handScore.updatedScores.getValue(team) >= state.settings.targetScore
        }
        // If both teams reach the target, the higher score wins. On an exact tie, maxBy keeps the
        // first team in Team.entries order.
        val winnerByScore = when {
            targetReached.isEmpty() -> null
            targetReached.size == 1 -> targetReached.first()
            else -> targetReached.maxBy { handScore.updatedScores.getValue(it) }
        }

        // A team reaching the set-streak threshold loses outright.
        val winner = autoLoseTeam?.let { team -> oppositeTeam(team) } ?: winnerByScore

        return state.copy(
            teamScores = handScore.updatedScores,
            teamBags = handScore.updatedBags,
            teamSetStreaks = handScore.updatedSetStreaks,
            teamMomentum = handScore.updatedMomentum,
            lastHandScore = handScore,
            winner = winner,
            phase = if (winner != null) GamePhase.GAME_OVER else GamePhase.HAND_RESULTS
        )
    }

    /**
     * Rotates the dealer, increments handNumber, and deals with a new seed. The turnSeat set here
     * equals the one startNewHand sets anyway.
     */
    fun nextHand(state: GameState): GameState {
        require(state.phase == GamePhase.HAND_RESULTS) { "Hand results are not ready." }
        val nextDealer = state.dealerSeat.next()
        val nextHandNumber = state.handNumber + 1
        // The seed is chosen from the state as it stands before the dealer and hand number change.
        val handSeed = MomentumEvaluator.selectHandSeed(state)
        return startNewHand(
            state.copy(
                handNumber = nextHandNumber,
                dealerSeat = nextDealer,
                handSeed = handSeed,
                turnSeat = nextDealer.next()
            )
        )
    }

    /**
     * Computes the hand's points from bids and tricks without changing the state. Missing bids
     * count as 0. Each team scores through teamContractPoints, plus any nil bonus and Boston
     * bonus. Bags are then added and, when enabled, penalties are deducted. The result carries
     * both the per-hand figures and the updated running totals.
     */
    fun scoreHand(state: GameState): HandScore {
        val bidBySeat = state.bids.mapValues { (_, value) -> value ?: 0 }
        val booksBySeat = state.tricksTaken

        val contractByTeam = teamContractState(state)

        val nilBonus = mutableMapOf(
            Team.NORTH_SOUTH to 0,
            Team.EAST_WEST to 0
        )
        // Nil adjustments apply only when nil is enabled and the mode is PLUS_MINUS_100. For
        // example, North bidding 0 and taking one trick gives North-South −100, while East bidding
        // 0 and taking none gives East-West +100.
        if (state.settings.nilEnabled && state.settings.nilBonusMode == NilBonusMode.PLUS_MINUS_100) {
            Seat.entries.forEach { seat ->
                val bid = bidBySeat.getValue(seat)
                val team = seat.team()
                if (bid == 0) {
                    val success = booksBySeat.getValue(seat) == 0
                    nilBonus[team] = nilBonus.getValue(team) + if (success) 100 else -100
                }
            }
        }

        val rawHandDeltaByTeam = mutableMapOf(
            Team.NORTH_SOUTH to 0,
            Team.EAST_WEST to 0
        )
        val bagsGainedThisHandByTeam = mutableMapOf(
            Team.NORTH_SOUTH to 0,
            Team.EAST_WEST to 0
        )
        val boardBonusByTeam = mutableMapOf(
            Team.NORTH_SOUTH to 0,
            Team.EAST_WEST to 0
        )

        // For example, a team that bids 5 and takes 7 gets 50 + 2 = 52 points and 2 bags. A team
        // that bids 5 and takes 3 gets −50, no bags, and is set. A nil bidder's tricks still count
        // toward the team total.
        Team.entries.forEach { team ->
            val contract = contractByTeam.getValue(team)
            val baseDelta = teamContractPoints(contract.teamBid, contract.teamTricks)
            rawHandDeltaByTeam[team] = baseDelta
            bagsGainedThisHandByTeam[team] = if (contract.madeContract) {
                max(0, contract.teamTricks - contract.teamBid)
            } else {
                0
            }
            // The Boston bonus applies only when the team's two seats took all 13 tricks.
            boardBonusByTeam[team] = if (contract.teamTricks == 13) state.settings.bostonBonusPoints else 0
            rawHandDeltaByTeam[team] = rawHandDeltaByTeam.getValue(team) + nilBonus.getValue(team)
            rawHandDeltaByTeam[team] = rawHandDeltaByTeam.getValue(team) + boardBonusByTeam.getValue(team)
        }

        val updatedScores = state.teamScores.toMutableMap()
        val updatedBags = state.teamBags.toMutableMap()
        val updatedStreaks = state.teamSetStreaks.toMutableMap()
        val bagPenaltyPointsApplied = Team.entries.associateWith { 0 }.toMutableMap()
        val finalHandDeltaByTeam = Team.entries.associateWith { 0 }.toMutableMap()

        Team.entries.forEach { team ->
            val beforeScore = updatedScores[team] ?: 0
            val beforeBags = updatedBags[team] ?: 0
            val beforeStreak = updatedStreaks[team] ?: 0
            val rawHandDelta = rawHandDeltaByTeam.getValue(team)
            updatedScores[team] = beforeScore + rawHandDelta
            updatedBags[team] = beforeBags + bagsGainedThisHandByTeam.getValue(team)
            // The set streak grows by one on each set hand and resets to 0 on any made contract.
            updatedStreaks[team] = if (contractByTeam.getValue(team).set) beforeStreak + 1 else 0
            // For example, 8 stored bags plus 5 new ones make 13: one penalty, 3 bags kept, and
            // 100 points off. Each full 10 bags costs 100 points. With penalties disabled, bags
            // keep growing without limit.
            if (state.settings.bagPenaltyEnabled && updatedBags.getValue(team) >= 10) {
                val penaltyCount = updatedBags.getValue(team) / 10
                updatedBags[team] = updatedBags.getValue(team) - penaltyCount * 10
                val penaltyPointsApplied = penaltyCount * 100
                bagPenaltyPointsApplied[team] = penaltyPointsApplied
                // Bag penalties are applied immediately to the stored team score.
                updatedScores[team] = updatedScores.getValue(team) - penaltyPointsApplied
            }
            // The final delta includes the bag penalty, while handPoints already includes
            // nil and board bonuses but not the penalty.
            finalHandDeltaByTeam[team] = rawHandDelta - bagPenaltyPointsApplied.getValue(team)
        }
        // The momentum evaluator receives the state as it was before this hand's scores were
        // applied, along with the contract outcomes.
        val momentumResult = MomentumEvaluator.evaluateHandMomentum(state, contractByTeam)
        // handPoints leaves out the bag penalty and netHandPoints includes it. startingBags are
        // the pre-hand totals, and bagThreshold is null when penalties are off.
        return HandScore(
            handPoints = rawHandDeltaByTeam,
            netHandPoints = finalHandDeltaByTeam,
            handBags = bagsGainedThisHandByTeam,
            startingBags = state.teamBags,
            bagPenaltyPoints = bagPenaltyPointsApplied,
            bagThreshold = if (state.settings.bagPenaltyEnabled) 10 else null,
            bagPenaltyAmount = 100,
            nilDelta = nilBonus,
            teamBids = contractByTeam.mapValues { it.value.teamBid },
            teamTricks = contractByTeam.mapValues { it.value.teamTricks },
            madeContracts = contractByTeam.mapValues { it.value.madeContract },
            setTeams = contractByTeam.mapValues { it.value.set },
            booksShort = contractByTeam.mapValues { it.value.booksShort },
            bostonBonus = boardBonusByTeam,
            updatedScores = updatedScores,
            updatedBags = updatedBags,
            updatedSetStreaks = updatedStreaks,
            momentumDelta = momentumResult.rawDelta,
            updatedMomentum = momentumResult.updatedMomentum,
            southSkillDelta = momentumResult.southSkillDelta
        )
    }

    /**
     * The EASY heuristic counts every card of king rank or higher, adds spades of jack or higher,
     * and halves the sum with integer division. For example, 3 high cards and 2 high spades give
     * (3 + 2) / 2 = 2. A high spade of king or above is counted twice. Other difficulties call
     * BotBidEvaluator with a fixed NORTH seat and no table context.
     */
    fun botBid(hand: List<Card>, difficulty: BotDifficulty, settings: GameSettings): Int {
        if (difficulty == BotDifficulty.EASY) {
            val spades = hand.filter { it.suit == Suit.SPADES }.sortedByDescending { it.rank.pip }
            val highCards = hand.count { it.rank.pip >= Rank.KING.pip }
            val longSpadesEstimate = spades.count { it.rank.pip >= Rank.JACK.pip }
            val rough = ((highCards + longSpadesEstimate) / 2).coerceIn(0, 13)
            return if (settings.nilEnabled) rough else max(1, rough)
        }

        val evaluation = BotBidEvaluator.evaluate(
            BidContext(
                seat = Seat.NORTH,
                hand = hand,
                targetScore = settings.targetScore,
                nilAllowed = settings.nilEnabled,
                riskProfile = riskProfileFor(difficulty)
            )
        )

        val selected = evaluation.recommendedBid
        // Without nil, a bid of 0 is raised to 1, so the result always passes placeBid's nil
        // check.
        return if (settings.nilEnabled) selected else max(1, selected)
    }

    /**
     * Chooses a bid that fits both the rules and the board minimum. The EASY heuristic is used
     * only when there are no partner bid overrides; otherwise evaluateBotBid decides.
     */
    fun botBid(
        state: GameState,
        seat: Seat,
        difficulty: BotDifficulty,
        partnerBotSettings: PartnerBotSettings = PartnerBotSettings()
    ): Int {
        val hand = state.hands[seat].orEmpty()
        val appliedPartnerSettings = applicablePartnerBotSettings(seat, partnerBotSettings)
        val bid = if (
            difficulty == BotDifficulty.EASY &&
            hasNoBidOverrides(appliedPartnerSettings)
        ) {
            botBid(hand, difficulty, state.settings)
        } else {
            evaluateBotBid(state, seat, difficulty, partnerBotSettings).recommendedBid
        }
        // The value is clamped to 0–13, and a 0 becomes 1 when nil is off.
        val rulesSafeBid = bid.coerceIn(0, 13).let { safeBid ->
            if (!state.settings.nilEnabled && safeBid == 0) 1 else safeBid
        }
        val legalBids = availableBidsForSeat(state, seat)
        // If no bid is legal, the clamped value is returned unchanged.
        if (legalBids.isEmpty() || rulesSafeBid in legalBids) return rulesSafeBid
        // legalBids is ascending, so this picks the nearest legal bid above the wanted one, or the
        // highest legal bid. For example, with a board minimum of 10 and a partner bid of 4, a
        // wanted 3 becomes 6.
        return legalBids.firstOrNull { it >= rulesSafeBid } ?: legalBids.last()
    }

    fun evaluateBotBid(
        state: GameState,
        seat: Seat,
        difficulty: BotDifficulty,
        partnerBotSettings: PartnerBotSettings = PartnerBotSettings()
    ): BidEvaluation {
        // Builds the full bidding context: only the bids placed so far (nulls dropped), both
        // scores, and the team's bags, which are reported as 0 when bag penalties are off.
        val team = seat.team()
        val opp = oppositeTeam(team)
        // Partner overrides are non-null only for North, South's partner, and only when they are
        // enabled.
        val appliedPartnerSettings = applicablePartnerBotSettings(seat, partnerBotSettings)
        return BotBidEvaluator.evaluate(
            BidContext(
                seat = seat,
                hand = state.hands[seat].orEmpty(),
                bidsSoFar = state.bids.mapNotNull { (currentSeat, bid) -> bid?.let { currentSeat to it } }.toMap(),
                tricksTaken = state.tricksTaken,
                partnerSeat = partnerOf(seat),
                teamScore = state.teamScores.getValue(team),
                opponentScore = state.teamScores.getValue(opp),
                teamBags = if (state.settings.bagPenaltyEnabled) state.teamBags.getValue(team) else 0,
                targetScore = state.settings.targetScore,
                nilAllowed = state.settings.nilEnabled,
                riskProfile = resolveRiskProfile(difficulty, appliedPartnerSettings?.bidAggression),
                nilTendency = appliedPartnerSettings?.nilTendency ?: PartnerNilTendency.MATCH_DIFFICULTY
            )
        )
    }

    /**
     * Picks a card for state.turnSeat, so the hand passed in must be that seat's hand. A lone
     * legal card is returned without evaluation.
     */
    fun botPlayCard(
        state: GameState,
        hand: List<Card>,
        difficulty: BotDifficulty,
        partnerBotSettings: PartnerBotSettings = PartnerBotSettings()
    ): Card {
        val legal = legalCards(hand, state.currentTrick, state.settings, spadesBroken(state.completedTricks, state.currentTrick))
        if (legal.size == 1) return legal.first()
        val appliedPartnerSettings = applicablePartnerBotSettings(state.turnSeat, partnerBotSettings)
        // EASY with no play overrides picks a random legal card from the default Random, not from
        // the game seed, so this choice cannot be reproduced from handSeed.
        if (difficulty == BotDifficulty.EASY && hasNoPlayOverrides(appliedPartnerSettings)) return legal.random()

        // Unset bids are reported as 0. nilBids holds only seats whose bid is exactly 0, so unset
        // bids are not treated as nil.
        return BotPlayEvaluator.evaluate(
            BotPlayContext(
                seat = state.turnSeat,
                hand = hand,
                playableCards = legal,
                currentTrick = state.currentTrick,
                completedTricks = state.completedTricks,
                bids = Seat.entries.associateWith { state.bids[it] ?: 0 },
                tricksTaken = state.tricksTaken,
                scores = state.teamScores,
                bags = state.teamBags,
                nilBids = state.bids.filterValues { it == 0 }.keys,
                partnerSeat = partnerOf(state.turnSeat),
                settings = state.settings,
                riskProfile = resolveRiskProfile(difficulty, appliedPartnerSettings?.playAggression),
                suitLeadStyle = appliedPartnerSettings?.suitLeadStyle ?: PartnerSuitLeadStyle.BALANCED,
                signalingIntensity = appliedPartnerSettings?.signalingIntensity ?: PartnerSignalingIntensity.NORMAL,
                bagCaution = appliedPartnerSettings?.bagCaution ?: PartnerBagCaution.MATCH_DIFFICULTY,
                trumpCutWillingness = appliedPartnerSettings?.trumpCutWillingness ?: PartnerTrumpCutWillingness.MATCH_DIFFICULTY,
                sandbagTactics = appliedPartnerSettings?.sandbagTactics ?: PartnerSandbagTactics.OFF
            )
        ).selectedCard
    }

    /**
     * Returns null when momentum is off. The context is built from the current state, so the card
     * must be graded before playCard removes it from South's hand.
     */
    fun gradeSouthPlay(state: GameState, card: Card): MomentumEvaluator.PlayGrade? {
        if (!state.settings.momentumEnabled) return null
        val southHand = state.hands[Seat.SOUTH].orEmpty()
        val legalCards = legalCards(
            southHand,
            state.currentTrick,
            state.settings,
            spadesBroken(state.completedTricks, state.currentTrick)
        )
        return MomentumEvaluator.classifyCardPlay(
            BotPlayContext(
                seat = Seat.SOUTH,
                hand = southHand,
                playableCards = legalCards,
                currentTrick = state.currentTrick,
                completedTricks = state.completedTricks,
                bids = Seat.entries.associateWith { state.bids[it] ?: 0 },
                tricksTaken = state.tricksTaken,
                scores = state.teamScores,
                bags = state.teamBags,
                nilBids = state.bids.filterValues { it == 0 }.keys,
                partnerSeat = partnerOf(Seat.SOUTH),
                settings = state.settings
            ),
            card
        )
    }

    fun gradeSouthBidRead(state: GameState, bid: Int): MomentumEvaluator.BidReadTier? {
        if (!state.settings.momentumEnabled) return null
        // Grades a bid against South's current hand and settings only. No table context is used.
        val southHand = state.hands[Seat.SOUTH].orEmpty()
        return MomentumEvaluator.classifyBidRead(southHand, bid, state.settings)
    }

    /**
     * Uses the same context as gradeSouthPlay, with the debug trace turned on.
     */
    fun explainSouthPlay(state: GameState, card: Card): MomentumEvaluator.CardPlayExplanation? {
        if (!state.settings.momentumEnabled) return null
        val southHand = state.hands[Seat.SOUTH].orEmpty()
        val legalCards = legalCards(
            southHand,
            state.currentTrick,
            state.settings,
            spadesBroken(state.completedTricks, state.currentTrick)
        )
        return MomentumEvaluator.explainCardPlay(
            BotPlayContext(
                seat = Seat.SOUTH,
                hand = southHand,
                playableCards = legalCards,
                currentTrick = state.currentTrick,
                completedTricks = state.completedTricks,
                bids = Seat.entries.associateWith { state.bids[it] ?: 0 },
                tricksTaken = state.tricksTaken,
                scores = state.teamScores,
                bags = state.teamBags,
                nilBids = state.bids.filterValues { it == 0 }.keys,
                partnerSeat = partnerOf(Seat.SOUTH),
                settings = state.settings,
                debugTraceEnabled = true
            ),
            card
        )
    }

    internal fun resolveRiskProfile(
        difficulty: BotDifficulty,
        aggression: PartnerAggression? = null
    ): BotRiskProfile {
        // Explicit aggression settings override difficulty. A null value or MATCH_DIFFICULTY falls
        // back to riskProfileFor.
        return when (aggression) {
            null, PartnerAggression.MATCH_DIFFICULTY -> riskProfileFor(difficulty)
            PartnerAggression.CONSERVATIVE -> BotRiskProfile.Conservative
            PartnerAggression.BALANCED -> BotRiskProfile.Balanced
            PartnerAggression.AGGRESSIVE -> BotRiskProfile.Aggressive
        }
    }

    private fun riskProfileFor(difficulty: BotDifficulty): BotRiskProfile {
        // The mapping is EASY to Conservative, MEDIUM to Balanced and HARD to Aggressive.
        return when (difficulty) {
            BotDifficulty.EASY -> BotRiskProfile.Conservative
            BotDifficulty.MEDIUM -> BotRiskProfile.Balanced
            BotDifficulty.HARD -> BotRiskProfile.Aggressive
        }
    }

    private fun applicablePartnerBotSettings(
        seat: Seat,
        settings: PartnerBotSettings
    ): PartnerBotSettings? {
        // Returns null for every seat except North, and for North when partner settings are
        // disabled. Every ?: fallback in the bot code then uses its default.
        return settings.takeIf { seat == partnerOf(Seat.SOUTH) && it.enabled }
    }

    private fun hasNoBidOverrides(partnerSettings: PartnerBotSettings?): Boolean {
        // When this is true, the EASY bid path stays the same as for an ordinary bot.
        return partnerSettings == null ||
            (
                partnerSettings.bidAggression == PartnerAggression.MATCH_DIFFICULTY &&
                    partnerSettings.nilTendency == PartnerNilTendency.MATCH_DIFFICULTY
                )
    }

    private fun hasNoPlayOverrides(partnerSettings: PartnerBotSettings?): Boolean {
        // Every play setting must be at its default for the EASY random play path to be used.
        return partnerSettings == null ||
            (
                partnerSettings.playAggression == PartnerAggression.MATCH_DIFFICULTY &&
                    partnerSettings.suitLeadStyle == PartnerSuitLeadStyle.BALANCED &&
                    partnerSettings.signalingIntensity == PartnerSignalingIntensity.NORMAL &&
                    partnerSettings.bagCaution == PartnerBagCaution.MATCH_DIFFICULTY &&
                    partnerSettings.trumpCutWillingness == PartnerTrumpCutWillingness.MATCH_DIFFICULTY &&
                    partnerSettings.sandbagTactics == PartnerSandbagTactics.OFF
                )
    }

    /**
     * Partners sit opposite each other: North with South and East with West.
     */
    private fun partnerOf(seat: Seat): Seat = when (seat) {
        Seat.NORTH -> Seat.SOUTH
        Seat.SOUTH -> Seat.NORTH
        Seat.EAST -> Seat.WEST
        Seat.WEST -> Seat.EAST
    }

    private fun oppositeTeam(team: Team): Team = when (team) {
        Team.NORTH_SOUTH -> Team.EAST_WEST
        Team.EAST_WEST -> Team.NORTH_SOUTH
    }

    /**
     * Sums both bids (nulls as 0) and both trick counts for the seats whose team() matches.
     * madeContract and set are always opposites. booksShort is never below 0. For example, bids of
     * 4 and nil with 3 and 2 tricks give a team bid of 4 and 5 tricks, so the contract is made.
     */
    fun teamContractState(state: GameState): Map<Team, TeamContractState> {
        val bidsBySeat = state.bids.mapValues { (_, bid) -> bid ?: 0 }
        return Team.entries.associateWith { team ->
            val seats = Seat.entries.filter { it.team() == team }
            val teamBid = seats.sumOf { bidsBySeat.getValue(it) }
            val teamTricks = seats.sumOf { state.tricksTaken.getValue(it) }
            TeamContractState(
                teamBid = teamBid,
                teamTricks = teamTricks,
                madeContract = teamTricks >= teamBid,
                set = teamTricks < teamBid,
                booksShort = max(0, teamBid - teamTricks)
            )
        }
    }

    /**
     * With no board minimum, every bid passes. Once the partner has bid, the combined bid must
     * reach the minimum. Before that, the partner is assumed able to bid up to 13. For example,
     * with a minimum of 15 and no partner bid, a bid of 1 is blocked because 1 + 13 < 15, while 2
     * passes.
     */
    private fun canSeatStillMeetBoardWithBid(state: GameState, seat: Seat, bid: Int): Boolean {
        val boardMin = state.settings.boardMinTeamBid ?: return true
        val partner = partnerOf(seat)
        val partnerBid = state.bids[partner]
        val optimisticTeamBid = (partnerBid ?: 0) + bid
        return if (partnerBid != null) {
            optimisticTeamBid >= boardMin
        } else {
            // Partner still has future bidding chances; only hard-block impossible board paths.
            (optimisticTeamBid + 13) >= boardMin
        }
    }

    private fun biddingOrderFrom(firstBidder: Seat): List<Seat> = listOf(
        firstBidder,
        firstBidder.next(),
        firstBidder.next().next(),
        firstBidder.next().next().next()
    )

    private fun biddingPosition(firstBidder: Seat, seat: Seat): Int = biddingOrderFrom(firstBidder).indexOf(seat)

    /**
     * A made contract scores 10 per bid book plus 1 per overtrick; a failed one loses 10 per bid
     * book. For example, a bid of 6 with 8 tricks gives 62, a bid of 6 with 5 tricks gives −60,
     * and a team bid of 0 scores one point per trick taken.
     */
    private fun teamContractPoints(teamBid: Int, teamTricks: Int): Int {
        val made = teamTricks >= teamBid
        return if (made) {
            val base = teamBid * 10
            val bags = teamTricks - teamBid
            base + bags
        } else {
            -(teamBid * 10)
        }
    }
}
