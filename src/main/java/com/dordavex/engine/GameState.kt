/*
 * Holds one immutable snapshot of a game: settings, seeds, seats, phase, hands, bids, trick
 * progress, per-team scores and pause or interrupt data. Every field is a val, so a change means
 * building a new instance, for example with the generated copy.
 */
package com.dordavex.engine

import kotlin.random.Random

/**
 * Default maps hold an entry for every Seat or Team, with null bids and zero counts, so lookups
 * find a key. Each default construction draws fresh random seeds, so two default states differ
 * unless the seeds are passed.
 */
data class GameState(
    val settings: GameSettings = GameSettings(),
    val handNumber: Int = 1,
    val handSeed: Long = Random.nextLong(),
    val tableSeed: Long = Random.nextLong(),
    val dealerSeat: Seat = Seat.NORTH,
    val turnSeat: Seat = Seat.NORTH,
    val phase: GamePhase = GamePhase.BIDDING,
    val hands: Map<Seat, List<Card>> = emptyMap(),
    val bids: Map<Seat, Int?> = Seat.entries.associateWith { null },
    val tricksTaken: Map<Seat, Int> = Seat.entries.associateWith { 0 },
    val completedTricks: List<List<PlayedCard>> = emptyList(),
    val currentTrick: List<PlayedCard> = emptyList(),
    val tricksPlayed: Int = 0,
    val teamScores: Map<Team, Int> = Team.entries.associateWith { 0 },
    val teamBags: Map<Team, Int> = Team.entries.associateWith { 0 },
    val teamSetStreaks: Map<Team, Int> = Team.entries.associateWith { 0 },
    val teamMomentum: Map<Team, Double> = Team.entries.associateWith { 0.0 },
    val lastHandScore: HandScore? = null,
    val winner: Team? = null,
    val phaseBeforePause: GamePhase? = null,
    val pendingCard: Card? = null,
    val pendingSeat: Seat? = null,
    val interruptMessage: String? = null
)
