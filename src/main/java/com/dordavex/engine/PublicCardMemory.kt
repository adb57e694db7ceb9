package com.dordavex.engine

/**
 * Knowledge derived only from the completed and current visible trick history.
 */
data class PublicCardMemory(
    val playedCards: Set<Card>,
    val botKnownCards: Set<Card>,
    val remainingUnknownCards: Set<Card>,
    val playedBySuit: Map<Suit, Set<Card>>,
    val remainingBySuit: Map<Suit, Set<Card>>,
    val inferredVoids: Map<Seat, Set<Suit>>,
    val spadesPlayed: Set<Card>,
    val remainingSpades: Set<Card>,
    val cardsPlayedBySeat: Map<Seat, Int>,
    val remainingHandSize: Map<Seat, Int>,
    val suitsPlayedBySeat: Map<Seat, Map<Suit, Int>>,
) {
    /**
     * Compares only the rank pip against cards of the given suit, so the passed card's own suit is
     * never checked.
     */
    fun hasHigherUnknownInSuit(card: Card, suit: Suit): Boolean {
        return remainingHigherCardsInSuit(card, suit).isNotEmpty()
    }

    // Cards of the suit ranked above the given card that are neither played
    // nor in the bot's hand, lowest first.
    fun remainingHigherCardsInSuit(card: Card, suit: Suit): List<Card> =
        remainingUnknownCards
            .filter { it.suit == suit && it.rank.pip > card.rank.pip }
            .sortedBy { it.rank.pip }

    /**
     * A seat missing from inferredVoids counts as not void in any suit.
     */
    fun knownVoid(seat: Seat, suit: Suit): Boolean {
        return suit in inferredVoids[seat].orEmpty()
    }

    /**
     * Only inferred voids are consulted, so this stays true even when every card of the suit is
     * already played or in the bot's hand.
     */
    fun mayHaveSuit(seat: Seat, suit: Suit): Boolean {
        return !knownVoid(seat, suit)
    }

    /**
     * Same filter as remainingHigherCardsInSuit fixed to spades; the passed card's suit is ignored
     * and only its pip is compared.
     */
    fun remainingHigherSpadesThan(card: Card): List<Card> {
        return remainingUnknownCards
            .filter { it.suit == Suit.SPADES && it.rank.pip > card.rank.pip }
            .sortedBy { it.rank.pip }
    }

    fun unplayedSuitCount(suit: Suit): Int {
        // remainingBySuit excludes played cards but still includes the bot's own hand, so this
        // counts more than the unknown cards of the suit.
        return remainingBySuit[suit].orEmpty().size
    }

    /**
     * True when every suit other than the given one is an inferred void; for example, voids in
     * hearts, diamonds and clubs make spades forced.
     */
    fun isForcedToHoldOnly(seat: Seat, suit: Suit): Boolean {
        // An unknown seat or an empty hand yields false rather than a claim about its holding.
        val remaining = remainingHandSize[seat] ?: return false
        if (remaining <= 0) return false
        val voids = inferredVoids[seat].orEmpty()
        return Suit.entries.all { it == suit || it in voids }
    }

    companion object {
        fun from(context: BotPlayContext): PublicCardMemory {
            // The in-progress trick is appended so that plays already made in it count as played
            // and feed the void and count maps below.
            val allPlays = context.completedTricks
                .flatten()
                .plus(context.currentTrick)

            val playedCards = allPlays.map { it.card }.toSet()
            val botKnownCards = playedCards + context.hand.toSet()
            val fullDeck = SpadesEngine.createDeck().toSet()
            // The deck minus played cards and the bot's hand leaves the cards held by the other
            // seats.
            val remainingUnknownCards = fullDeck - botKnownCards

            val playedBySuit = Suit.entries.associateWith { suit ->
                playedCards.filter { it.suit == suit }.toSet()
            }

            // Unlike remainingUnknownCards, this keeps the bot's own unplayed cards.
            val remainingBySuit = Suit.entries.associateWith { suit ->
                fullDeck.filter { it.suit == suit && it !in playedCards }.toSet()
            }

            // A seat that did not follow the led suit is void in it.
            val voidsMutable = Seat.entries.associateWith { mutableSetOf<Suit>() }
            (context.completedTricks + listOf(context.currentTrick)).forEach { trick ->
                if (trick.isEmpty()) return@forEach
                // The first play of a trick sets the led suit.
                val ledSuit = trick.first().card.suit
                // The leader is skipped because leading a suit says nothing about voids.
                trick.drop(1).forEach { play ->
                    if (play.card.suit != ledSuit) {
                        // Voids only accumulate across tricks and are never removed.
                        voidsMutable.getValue(play.seat).add(ledSuit)
                    }
                }
            }

            val spadesPlayed = playedCards.filter { it.suit == Suit.SPADES }.toSet()
            // Built from remainingBySuit, so it includes any spades in the bot's hand.
            val remainingSpades = remainingBySuit.getValue(Suit.SPADES)

            // Counts span completed tricks plus the current one; a seat with 5 plays has 8 cards
            // left.
            val cardsPlayedBySeat = Seat.entries.associateWith { seat ->
                allPlays.count { it.seat == seat }
            }
            // Each seat starts the hand with 13 cards.
            val remainingHandSize = Seat.entries.associateWith { seat ->
                13 - cardsPlayedBySeat.getValue(seat)
            }
            // Every seat gets an entry for every suit, with zero where it has played none.
            val suitsPlayedBySeat = Seat.entries.associateWith { seat ->
                Suit.entries.associateWith { suit ->
                    allPlays.count { it.seat == seat && it.card.suit == suit }
                }
            }

            return PublicCardMemory(
                playedCards = playedCards,
                botKnownCards = botKnownCards,
                remainingUnknownCards = remainingUnknownCards,
                playedBySuit = playedBySuit,
                remainingBySuit = remainingBySuit,
                inferredVoids = voidsMutable.mapValues { it.value.toSet() },
                spadesPlayed = spadesPlayed,
                remainingSpades = remainingSpades,
                cardsPlayedBySeat = cardsPlayedBySeat,
                remainingHandSize = remainingHandSize,
                suitsPlayedBySeat = suitsPlayedBySeat,
            )
        }
    }
}
