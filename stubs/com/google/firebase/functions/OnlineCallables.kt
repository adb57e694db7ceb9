// Stand-in for the game's server: the online rooms' Cloud Functions callables, which are not in this repository.
// A plain stand-in that lets the online code run: each callable applies its call to the room's game with the
// project's own SpadesEngine (the game of each room is kept here, in memory) and writes rooms/{id},
// rooms/{id}/publicState/current and rooms/{id}/privateHands/{uid} as OnlineRoomRepository and OnlineGameMappers
// read them. A call the engine refuses is refused with a FirebaseFunctionsException.
package com.google.firebase.functions

import com.dordavex.engine.Card
import com.dordavex.engine.GamePhase
import com.dordavex.engine.GameState
import com.dordavex.engine.HandScore
import com.dordavex.engine.Seat
import com.dordavex.engine.SpadesEngine
import com.dordavex.engine.Team
import com.dordavex.online.OnlineRoom
import com.dordavex.online.OnlineSeat
import com.dordavex.online.isBotUid
import com.dordavex.online.onlineCardPayloadToCard
import com.dordavex.online.toFunctionPayload
import com.dordavex.online.toOnlineRoom
import com.dordavex.online.toOnlineSeat
import com.dordavex.online.toOnlineTeamKey
import com.dordavex.online.toSeat
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore

object OnlineCallables {
    private val games = HashMap<String, GameState>()
    private val stateVersions = HashMap<String, Int>()

    /** The engine's refusals in the words the client's OnlineErrorMapper knows. */
    private val serverWording = mapOf(
        "Not this seat's turn to bid." to "It is not your bid.",
        "Not this seat's turn." to "It is not your turn.",
        "Card not found in hand." to "Card is not in your hand.",
    )

    init {
        CallableRegistry.register("startOnlineGame") { _, data -> startOnlineGame(data) }
        CallableRegistry.register("finishOnlineDeal") { uid, data ->
            play(uid, data) { _, game -> if (game.phase == GamePhase.DEALING) SpadesEngine.beginBidding(game) else game }
        }
        CallableRegistry.register("submitBid") { uid, data ->
            play(uid, data) { room, game ->
                val next = SpadesEngine.placeBid(game, actingSeat(room, uid, data), (data["bid"] as Number).toInt())
                // Bids revealed and announced: the online table goes straight to play.
                if (next.phase != GamePhase.BID_REVEAL) next
                else SpadesEngine.beginTurn(SpadesEngine.beginPlay(SpadesEngine.showTeamBidAnnouncement(next)))
            }
        }
        CallableRegistry.register("playCard") { uid, data ->
            play(uid, data) { room, game ->
                val card = onlineCardPayloadToCard(data["card"] as? Map<*, *> ?: emptyMap<String, Any?>())
                    ?: refuse("Illegal card play.", FirebaseFunctionsException.Code.INVALID_ARGUMENT)
                val next = SpadesEngine.playCard(game, actingSeat(room, uid, data), card)
                if (next.phase == GamePhase.TURN_START) SpadesEngine.beginTurn(next) else next
            }
        }
        // Every seated client asks for the deal's end and the trick's resolution: only the first call moves the game.
        CallableRegistry.register("resolveOnlineTrick") { uid, data ->
            play(uid, data) { _, game ->
                if (game.phase == GamePhase.TRICK_RESOLVING) SpadesEngine.beginTurn(SpadesEngine.resolveTrick(game)) else game
            }
        }
        CallableRegistry.register("startNextHand") { uid, data -> play(uid, data) { _, game -> SpadesEngine.nextHand(game) } }
        CallableRegistry.register("getBotHand") { uid, data ->
            val roomId = data["roomId"] as String
            val room = roomDocument(roomId)
            val seat = OnlineSeat.fromFirestoreId(data["seat"] as? String)
            if (seat == null || !isBotUid(room.seats[seat])) refuse("Permission denied.", FirebaseFunctionsException.Code.PERMISSION_DENIED)
            val game = synchronized(games) { games[roomId] } ?: refuse("Game has not started.")
            mapOf("hand" to game.hands[seat.toSeat()].orEmpty().map { it.toFunctionPayload() })
        }
    }

    private fun startOnlineGame(data: Map<*, *>): Any? = synchronized(games) {
        val roomId = data["roomId"] as String
        val room = roomDocument(roomId)
        // The refusals OnlineErrorMapper maps for a start.
        if (room.status != "waiting") refuse("Room has already started.")
        if (room.seats.values.any { it == null }) refuse("All four seats must be filled.")
        val players = FirebaseFirestore.getInstance().collection("rooms").document(roomId).collection("players")
        if (room.seats.values.filterNot(::isBotUid).any { uid -> players.document(uid!!).get().result.getBoolean("ready") != true }) {
            refuse("All seated players must be ready.")
        }
        FirebaseFirestore.getInstance().collection("rooms").document(roomId)
            .update(mapOf("status" to "playing", "updatedAt" to FieldValue.serverTimestamp()))
        publish(room, SpadesEngine.startNewGame(room.rules))
        null
    }

    private fun play(uid: String, data: Map<*, *>, step: (OnlineRoom, GameState) -> GameState): Any? = synchronized(games) {
        val room = roomDocument(data["roomId"] as String)
        val game = games[room.roomId] ?: refuse("Game has not started.")
        val next = try {
            step(room, game)
        } catch (e: IllegalArgumentException) {
            refuse(serverWording[e.message] ?: e.message.orEmpty())
        }
        if (next != game) publish(room, next)
        null
    }

    /** The bot's seat when the call names one that a bot holds, else the caller's own seat. */
    private fun actingSeat(room: OnlineRoom, uid: String, data: Map<*, *>): Seat {
        val botSeat = OnlineSeat.fromFirestoreId(data["botSeat"] as? String)
        val seat = if (botSeat != null) botSeat.takeIf { isBotUid(room.seats[it]) }
        else room.seats.entries.firstOrNull { it.value == uid }?.key
        return seat?.toSeat() ?: refuse("Permission denied.", FirebaseFunctionsException.Code.PERMISSION_DENIED)
    }

    private fun roomDocument(roomId: String): OnlineRoom {
        val snapshot = FirebaseFirestore.getInstance().collection("rooms").document(roomId).get().result
        if (!snapshot.exists()) refuse("Room no longer exists.", FirebaseFunctionsException.Code.NOT_FOUND)
        return snapshot.toOnlineRoom()
    }

    /** Stores the game and writes its public state and each player's hand together. */
    private fun publish(room: OnlineRoom, game: GameState) {
        games[room.roomId] = game
        val stateVersion = (stateVersions[room.roomId] ?: 0) + 1
        stateVersions[room.roomId] = stateVersion
        val roomRef = FirebaseFirestore.getInstance().collection("rooms").document(room.roomId)
        val batch = FirebaseFirestore.getInstance().batch()
        batch.set(
            roomRef.collection("publicState").document("current"),
            mapOf(
                "phase" to game.phase.name.lowercase(),
                "currentSeat" to game.turnSeat.toOnlineSeat().firestoreId,
                "dealerSeat" to game.dealerSeat.toOnlineSeat().firestoreId,
                "bidOrder" to generateSequence(game.dealerSeat.next(), Seat::next).take(4).map { it.toOnlineSeat().firestoreId }.toList(),
                "bids" to game.bids.filterValues { it != null }.mapKeys { it.key.toOnlineSeat().firestoreId },
                "currentTrick" to game.currentTrick.map { it.seat.toPayload(it.card) },
                "completedTricks" to game.completedTricks.map { trick -> mapOf("cards" to trick.map { it.seat.toPayload(it.card) }) },
                "tricksTaken" to game.tricksTaken.mapKeys { it.key.toOnlineSeat().firestoreId },
                "teamScores" to game.teamScores.mapKeys { it.key.toOnlineTeamKey() },
                "teamBags" to game.teamBags.mapKeys { it.key.toOnlineTeamKey() },
                "lastHandScore" to game.lastHandScore?.toPayload(),
                "winnerTeam" to game.winner?.toOnlineTeamKey(),
                "handNumber" to game.handNumber,
                "cardsRemainingBySeat" to Seat.entries.associate { it.toOnlineSeat().firestoreId to game.hands[it].orEmpty().size },
                "stateVersion" to stateVersion,
            ),
        )
        for ((seat, uid) in room.seats) {
            if (uid == null || isBotUid(uid)) continue
            batch.set(
                roomRef.collection("privateHands").document(uid),
                mapOf("hand" to game.hands[seat.toSeat()].orEmpty().map { it.toFunctionPayload() }),
            )
        }
        batch.commit()
    }

    private fun Seat.toPayload(card: Card): Map<String, Any?> =
        mapOf("seat" to toOnlineSeat().firestoreId, "card" to card.toFunctionPayload())

    private fun HandScore.toPayload(): Map<String, Any?> {
        fun <T> Map<Team, T>.byTeam() = mapKeys { it.key.toOnlineTeamKey() }
        return mapOf(
            "handPoints" to handPoints.byTeam(),
            "netHandPoints" to netHandPoints.byTeam(),
            "handBags" to handBags.byTeam(),
            "startingBags" to startingBags.byTeam(),
            "bagPenaltyPoints" to bagPenaltyPoints.byTeam(),
            "bagThreshold" to bagThreshold,
            "bagPenaltyAmount" to bagPenaltyAmount,
            "nilDelta" to nilDelta.byTeam(),
            "teamBids" to teamBids.byTeam(),
            "teamTricks" to teamTricks.byTeam(),
            "madeContracts" to madeContracts.byTeam(),
            "setTeams" to setTeams.byTeam(),
            "booksShort" to booksShort.byTeam(),
            "bostonBonus" to bostonBonus.byTeam(),
            "updatedScores" to updatedScores.byTeam(),
            "updatedBags" to updatedBags.byTeam(),
            "updatedSetStreaks" to updatedSetStreaks.byTeam(),
        )
    }

    private fun refuse(message: String, code: FirebaseFunctionsException.Code = FirebaseFunctionsException.Code.FAILED_PRECONDITION): Nothing =
        throw FirebaseFunctionsException(message, code)
}
