/*
 * Keeps a multiplayer card-game room in Firestore: it creates and joins rooms by invite code,
 * manages seats, readiness and leaving, and sends game actions to callable Cloud Functions. Lobby
 * writes go straight to Firestore, using a batch for room creation and transactions for seat
 * changes, while starting hands, bids, card plays, trick resolution and bot hands go through
 * server functions. Four observe methods wrap snapshot listeners in callbackFlow and remove the
 * listener when collection stops. The parsers at the end turn raw document fields into model
 * objects, and they replace missing or mistyped values with defaults instead of failing. Each
 * public suspend method first calls signInAnonymouslyIfNeeded so that a uid exists before any
 * read, write or function call.
 */
package com.dordavex.online

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.functions.FirebaseFunctions
import com.dordavex.engine.Card
import com.dordavex.engine.GameSettings
import com.dordavex.engine.HandScore
import com.dordavex.engine.NilBonusMode
import com.dordavex.engine.Team
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * Each dependency defaults to the shared Firebase instance or a new auth repository, and any of
 * them can be passed in instead.
 */
class OnlineRoomRepository(
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance(),
    private val functions: FirebaseFunctions = FirebaseFunctions.getInstance(),
    private val authRepository: FirebaseAuthRepository = FirebaseAuthRepository()
) {
    /**
     * Writes the room, its invite-code entry and the host's player document in one batch, so
     * either all three are created or none are. The host always starts in the South seat, so the
     * seats map is South to uid and every other seat to null, and the new room id is returned.
     */
    suspend fun createRoom(
        displayName: String,
        avatarId: String?,
        rules: Map<String, Any?>
    ): String {
        val uid = authRepository.signInAnonymouslyIfNeeded()
        // document() with no path creates a fresh id on the client without writing, so the room id
        // can be stored inside the room and in the code entry before the commit.
        val roomRef = firestore.collection("rooms").document()
        // Only codes with no existing roomCodes document are returned. This throws if 12 tries all
        // collide.
        val inviteCode = generateUniqueInviteCode()
        // The invite code is the document id, which is how joinRoom finds the room with a single
        // get.
        val roomCodeRef = firestore.collection("roomCodes").document(inviteCode)
        val playerRef = roomRef.collection("players").document(uid)
        // One serverTimestamp sentinel fills createdAt, updatedAt, joinedAt and lastSeenAt, and
        // the server resolves it when the batch commits.
        val now = FieldValue.serverTimestamp()

        firestore.batch().apply {
            set(
                roomRef,
                mapOf(
                    "roomId" to roomRef.id,
                    "inviteCode" to inviteCode,
                    "hostUid" to uid,
                    "status" to "waiting",
                    "phase" to "lobby",
                    "createdAt" to now,
                    "updatedAt" to now,
                    "rules" to rules,
                    "seats" to OnlineSeat.entries.associate { seat ->
                        seat.firestoreId to if (seat == OnlineSeat.South) uid else null
                    },
                    "gameVersion" to 1
                )
            )
            set(roomCodeRef, mapOf("roomId" to roomRef.id, "createdAt" to now))
            set(
                playerRef,
                playerData(
                    uid = uid,
                    displayName = displayName,
                    avatarId = avatarId,
                    seat = OnlineSeat.South,
                    ready = false,
                    now = now
                )
            )
            // If the commit fails, await throws and no room id is returned.
            commit().await()
        }

        return roomRef.id
    }

    /**
     * Resolves the code to a room id, checks that the room exists, is still "waiting" and has
     * space, then writes the caller's player document and returns the room id. The room's seats
     * map is never written here.
     */
    suspend fun joinRoom(
        inviteCode: String,
        displayName: String,
        avatarId: String?
    ): String {
        val uid = authRepository.signInAnonymouslyIfNeeded()
        // Document ids are matched exactly, so input such as " ab12 " is looked up as "AB12".
        val normalizedCode = inviteCode.trim().uppercase()
        // require throws IllegalArgumentException, so an empty code fails before any Firestore
        // read.
        require(normalizedCode.isNotBlank()) { "Enter a room code." }

        val codeSnapshot = firestore.collection("roomCodes")
            .document(normalizedCode)
            .get()
            .await()

        // A missing roomCodes document and a document without a string roomId both end here.
        val roomId = codeSnapshot.getString("roomId")
            ?: throw IllegalStateException("Room code not found.")

        val roomRef = firestore.collection("rooms").document(roomId)
        val playerRef = roomRef.collection("players").document(uid)

        val roomSnapshot = roomRef.get().await()
        // error throws IllegalStateException with the given message, like the status check below.
        if (!roomSnapshot.exists()) error("Room no longer exists.")
        if (roomSnapshot.getString("status") != "waiting") {
            error("Room is not accepting players.")
        }

        val room = roomSnapshot.toOnlineRoom()
        // A player the room already seats (joining again, for example after a restart) keeps
        // that seat, so the player document and the seats map agree.
        val heldSeat = room.seats.entries.firstOrNull { it.value == uid }?.key
        // Bot placeholders count as occupied. This check does not reserve a seat, and a new
        // player joins unseated until chooseSeat runs.
        val occupiedSeats = room.seats.values.filterNotNull().size
        // Someone who already holds a seat may rejoin a full room. Anyone else is refused once
        // every seat holds a non-null value.
        if (heldSeat == null && occupiedSeats >= OnlineSeat.entries.size) {
            error("Room is full.")
        }

        val now = FieldValue.serverTimestamp()
        // Without merge this set replaces the whole player document, so rejoining resets ready to
        // false and joinedAt to the new server time.
        playerRef.set(
            playerData(
                uid = uid,
                displayName = displayName,
                avatarId = avatarId,
                seat = heldSeat,
                ready = false,
                now = now
            )
        ).await()

        return roomId
    }

    /**
     * Emits the room on every snapshot. A listener error, or the room document missing or deleted,
     * closes the flow with that exception, so collectors see a failure and not a silent stop.
     */
    fun observeRoom(roomId: String): Flow<OnlineRoom> = callbackFlow {
        val registration = firestore.collection("rooms")
            .document(roomId)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    close(error)
                    return@addSnapshotListener
                }
                if (snapshot == null || !snapshot.exists()) {
                    close(IllegalStateException("Room no longer exists."))
                    return@addSnapshotListener
                }
                // trySend does not suspend inside the callback. If the channel buffer is full, the
                // value is dropped and not queued.
                trySend(snapshot.toOnlineRoom())
            }

        // Keeps the flow open until the collector cancels or close is called, then removes the
        // listener.
        awaitClose { registration.remove() }
    }

    /**
     * Emits the players sorted by seat order, with players who have no seat placed last. A null
     * snapshot without an error emits nothing.
     */
    fun observePlayers(roomId: String): Flow<List<OnlinePlayer>> = callbackFlow {
        val registration = firestore.collection("rooms")
            .document(roomId)
            .collection("players")
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    close(error)
                    return@addSnapshotListener
                }
                if (snapshot != null) {
                    val players = snapshot.documents.map { it.toOnlinePlayer() }
                        .sortedBy { it.seat?.ordinal ?: Int.MAX_VALUE }
                    trySend(players)
                }
            }

        awaitClose { registration.remove() }
    }

    /**
     * Unlike observeRoom, a missing publicState document emits null and the flow stays open,
     * because the state only exists once a game has been set up.
     */
    fun observePublicState(roomId: String): Flow<OnlinePublicState?> = callbackFlow {
        val registration = firestore.collection("rooms")
            .document(roomId)
            .collection("publicState")
            .document("current")
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    close(error)
                    return@addSnapshotListener
                }
                trySend(if (snapshot == null || !snapshot.exists()) null else snapshot.toOnlinePublicState())
            }

        awaitClose { registration.remove() }
    }

    /**
     * Reads the uid once when collection starts and does not sign in. With no current user, it
     * emits one empty list and completes normally.
     */
    fun observeMyHand(roomId: String): Flow<List<Card>> = callbackFlow {
        val uid = authRepository.currentUid
        if (uid == null) {
            trySend(emptyList())
            close()
            return@callbackFlow
        }

        val registration = firestore.collection("rooms")
            .document(roomId)
            .collection("privateHands")
            .document(uid)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    close(error)
                    return@addSnapshotListener
                }

                // A missing document, a missing or non-list hand, and entries that are not maps or
                // that onlineCardPayloadToCard returns null for all lead to fewer cards or an
                // empty list, never an exception.
                val hand = snapshot
                    ?.get("hand")
                    ?.let { it as? List<*> }
                    .orEmpty()
                    .mapNotNull { (it as? Map<*, *>)?.let(::onlineCardPayloadToCard) }

                trySend(hand)
            }

        awaitClose { registration.remove() }
    }

    /**
     * The merge write changes only uid, ready and lastSeenAt. If the player document does not
     * exist yet, it is created with just those three fields.
     */
    suspend fun setReady(roomId: String, ready: Boolean) {
        val uid = authRepository.signInAnonymouslyIfNeeded()
        firestore.collection("rooms")
            .document(roomId)
            .collection("players")
            .document(uid)
            .set(
                mapOf(
                    "uid" to uid,
                    "ready" to ready,
                    "lastSeenAt" to FieldValue.serverTimestamp()
                ),
                SetOptions.merge()
            )
            .await()
    }

    /**
     * Moves the caller into the given seat and clears any seat they held before. For example, a
     * caller at South who picks North ends with North mapped to their uid, South mapped to null,
     * and every other seat unchanged.
     */
    suspend fun chooseSeat(roomId: String, seat: OnlineSeat) {
        val uid = authRepository.signInAnonymouslyIfNeeded()
        val roomRef = firestore.collection("rooms").document(roomId)
        val playerRef = roomRef.collection("players").document(uid)

        // Firestore may run this block again if the room changes during the transaction. An
        // exception thrown inside it aborts the transaction and is rethrown by await.
        firestore.runTransaction { transaction ->
            val roomSnapshot = transaction.get(roomRef)
            val room = roomSnapshot.toOnlineRoom()
            val currentOwner = room.seats[seat]
            
            // A seat held by a bot placeholder (isBotUid) can be taken, and so can a seat the
            // caller already holds.
            if (currentOwner != null && currentOwner != uid && !isBotUid(currentOwner)) {
                error("${seat.displayName} is already taken.")
            }

            val updatedSeats = OnlineSeat.entries.associate { candidate ->
                candidate.firestoreId to when {
                    candidate == seat -> uid
                    // After this, the caller's uid appears only at the chosen seat.
                    room.seats[candidate] == uid -> null
                    else -> room.seats[candidate]
                }
            }

            // update replaces the whole seats field with the rebuilt map. It also fails if the
            // room document does not exist.
            transaction.update(
                roomRef,
                mapOf(
                    "seats" to updatedSeats,
                    "updatedAt" to FieldValue.serverTimestamp()
                )
            )
            // The player document's seat is written in the same transaction, so it matches the
            // room's seats map.
            transaction.set(
                playerRef,
                mapOf(
                    "uid" to uid,
                    "seat" to seat.firestoreId,
                    "lastSeenAt" to FieldValue.serverTimestamp()
                ),
                SetOptions.merge()
            )
        }.await()
    }

    /**
     * Every seat whose value is null gets that seat's botSentinel() value. Seats already held by
     * players or bots keep their values.
     */
    suspend fun fillEmptySeatsWithBots(roomId: String) {
        authRepository.signInAnonymouslyIfNeeded()
        
        val roomRef = firestore.collection("rooms").document(roomId)

        firestore.runTransaction { transaction ->
            val roomSnapshot = transaction.get(roomRef)
            val room = roomSnapshot.toOnlineRoom()
            
            val updatedSeats = OnlineSeat.entries.associate { seat ->
                seat.firestoreId to (room.seats[seat] ?: seat.botSentinel())
            }

            transaction.update(
                roomRef,
                mapOf(
                    "seats" to updatedSeats,
                    "updatedAt" to FieldValue.serverTimestamp()
                )
            )
        }.await()
    }

    /**
     * Clears every seat that holds the caller's uid and deletes their player document. If the room
     * is already gone, only the delete runs, and Firestore accepts deleting a document that does
     * not exist.
     */
    suspend fun leaveRoom(roomId: String) {
        val uid = authRepository.signInAnonymouslyIfNeeded()
        val roomRef = firestore.collection("rooms").document(roomId)
        val playerRef = roomRef.collection("players").document(uid)

        firestore.runTransaction { transaction ->
            val roomSnapshot = transaction.get(roomRef)
            if (roomSnapshot.exists()) {
                val room = roomSnapshot.toOnlineRoom()
                val updatedSeats = OnlineSeat.entries.associate { seat ->
                    seat.firestoreId to if (room.seats[seat] == uid) null else room.seats[seat]
                }

                transaction.update(
                    roomRef,
                    mapOf(
                        "seats" to updatedSeats,
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                )
            }
            transaction.delete(playerRef)
        }.await()
    }

    /**
     * This and the following function calls send only the room id, and the game logic runs on the
     * server. A failed call makes await throw.
     */
    suspend fun startOnlineGame(roomId: String) {
        authRepository.signInAnonymouslyIfNeeded()
        functions.getHttpsCallable("startOnlineGame")
            .call(mapOf("roomId" to roomId))
            .await()
    }

    suspend fun startNextHand(roomId: String) {
        authRepository.signInAnonymouslyIfNeeded()
        functions.getHttpsCallable("startNextHand")
            .call(mapOf("roomId" to roomId))
            .await()
    }

    suspend fun finishOnlineDeal(roomId: String) {
        authRepository.signInAnonymouslyIfNeeded()
        functions.getHttpsCallable("finishOnlineDeal")
            .call(mapOf("roomId" to roomId))
            .await()
    }

    /**
     * With botSeat set, the bid is sent for that bot seat. When botSeat is null the key is left
     * out, because the map holds non-null values only.
     */
    suspend fun submitBid(roomId: String, bid: Int, botSeat: OnlineSeat? = null) {
        authRepository.signInAnonymouslyIfNeeded()
        val data = mutableMapOf<String, Any>("roomId" to roomId, "bid" to bid)
        if (botSeat != null) data["botSeat"] = botSeat.firestoreId
        functions.getHttpsCallable("submitBid")
            .call(data)
            .await()
    }

    suspend fun playCard(roomId: String, card: Card, botSeat: OnlineSeat? = null) {
        authRepository.signInAnonymouslyIfNeeded()
        // The card is sent in the form toFunctionPayload builds, and the server is expected to
        // read that form.
        val data = mutableMapOf<String, Any>(
            "roomId" to roomId,
            "card" to card.toFunctionPayload()
        )
        if (botSeat != null) data["botSeat"] = botSeat.firestoreId
        functions.getHttpsCallable("playCard")
            .call(data)
            .await()
    }

    suspend fun resolveOnlineTrick(roomId: String) {
        authRepository.signInAnonymouslyIfNeeded()
        functions.getHttpsCallable("resolveOnlineTrick")
            .call(mapOf("roomId" to roomId))
            .await()
    }

    /**
     * Reads the response the same way observeMyHand reads a hand. A response that is not a map, or
     * has no hand list, gives an empty list.
     */
    suspend fun getBotHand(roomId: String, seat: OnlineSeat): List<Card> {
        authRepository.signInAnonymouslyIfNeeded()
        val response = functions.getHttpsCallable("getBotHand")
            .call(mapOf("roomId" to roomId, "seat" to seat.firestoreId))
            .await()
        
        return (response.data as? Map<*, *>)
            ?.get("hand")
            ?.let { it as? List<*> }
            .orEmpty()
            .mapNotNull { (it as? Map<*, *>)?.let(::onlineCardPayloadToCard) }
    }

    /**
     * Makes at most 12 tries, each one a Firestore read.
     */
    private suspend fun generateUniqueInviteCode(): String {
        repeat(12) {
            val candidate = InviteCodeGenerator.generate()
            val snapshot = firestore.collection("roomCodes").document(candidate).get().await()
            if (!snapshot.exists()) {
                return candidate
            }
        }
        error("Could not allocate a room code.")
    }

    /**
     * Builds a full player document. A blank display name is stored as "Player", and connected is
     * always true.
     */
    private fun playerData(
        uid: String,
        displayName: String,
        avatarId: String?,
        seat: OnlineSeat?,
        ready: Boolean,
        now: Any
    ): Map<String, Any?> = mapOf(
        "uid" to uid,
        "displayName" to displayName.ifBlank { "Player" },
        "avatarId" to avatarId,
        "seat" to seat?.firestoreId,
        "connected" to true,
        "ready" to ready,
        "joinedAt" to now,
        "lastSeenAt" to now
    )
}

/**
 * The seats map has a key for every OnlineSeat, and a missing or non-string value becomes null.
 * Fields that are absent fall back to defaults, for example status "waiting", phase "lobby" and
 * gameVersion 1.
 */
internal fun com.google.firebase.firestore.DocumentSnapshot.toOnlineRoom(): OnlineRoom {
    val rawSeats = get("seats") as? Map<String, Any?> ?: emptyMap()
    val seats = OnlineSeat.entries.associateWith { seat -> rawSeats[seat.firestoreId] as? String }
    return OnlineRoom(
        roomId = getString("roomId") ?: id,
        inviteCode = getString("inviteCode").orEmpty(),
        hostUid = getString("hostUid").orEmpty(),
        status = getString("status") ?: "waiting",
        phase = getString("phase") ?: "lobby",
        seats = seats,
        gameVersion = getLong("gameVersion")?.toInt() ?: 1,
        rules = toGameSettings(get("rules") as? Map<String, Any?> ?: emptyMap())
    )
}

/**
 * Player documents in this class are keyed by uid, so the document id stands in when the uid field
 * is missing.
 */
private fun com.google.firebase.firestore.DocumentSnapshot.toOnlinePlayer(): OnlinePlayer {
    return OnlinePlayer(
        uid = getString("uid") ?: id,
        displayName = getString("displayName") ?: "Player",
        avatarId = getString("avatarId"),
        seat = OnlineSeat.fromFirestoreId(getString("seat")),
        connected = getBoolean("connected") ?: false,
        ready = getBoolean("ready") ?: false
    )
}

/**
 * Copies the needed fields into a plain map, so onlinePublicStateFromRaw works on maps and does
 * not need a snapshot.
 */
private fun com.google.firebase.firestore.DocumentSnapshot.toOnlinePublicState(): OnlinePublicState {
    return onlinePublicStateFromRaw(
        fields = mapOf(
            "phase" to getString("phase"),
            "currentSeat" to getString("currentSeat"),
            "dealerSeat" to getString("dealerSeat"),
            "bidOrder" to get("bidOrder"),
            "bids" to get("bids"),
            "currentTrick" to get("currentTrick"),
            "completedTricks" to get("completedTricks"),
            "tricksTaken" to get("tricksTaken"),
            "teamScores" to get("teamScores"),
            "teamBags" to get("teamBags"),
            "lastHandScore" to get("lastHandScore"),
            "winnerTeam" to getString("winnerTeam"),
            "handNumber" to getLong("handNumber"),
            "cardsRemainingBySeat" to get("cardsRemainingBySeat"),
            "stateVersion" to getLong("stateVersion")
        )
    )
}

/**
 * Each field is cast to its expected shape. A value that is absent or of the wrong type becomes an
 * empty collection or a default instead of throwing.
 */
fun onlinePublicStateFromRaw(fields: Map<String, Any?>): OnlinePublicState {
    val rawBids = fields["bids"] as? Map<String, Any?> ?: emptyMap()
    val rawCurrentTrick = fields["currentTrick"] as? List<Any?> ?: emptyList()
    val rawCompletedTricks = fields["completedTricks"] as? List<Any?> ?: emptyList()
    val rawTricksTaken = fields["tricksTaken"] as? Map<String, Any?> ?: emptyMap()
    val rawTeamScores = fields["teamScores"] as? Map<String, Any?> ?: emptyMap()
    val rawTeamBags = fields["teamBags"] as? Map<String, Any?> ?: emptyMap()
    val rawBidOrder = fields["bidOrder"] as? List<Any?> ?: emptyList()
    val rawCardsRemaining = fields["cardsRemainingBySeat"] as? Map<String, Any?> ?: emptyMap()
    return OnlinePublicState(
        phase = fields["phase"] as? String ?: "lobby",
        currentSeat = OnlineSeat.fromFirestoreId(fields["currentSeat"] as? String),
        dealerSeat = OnlineSeat.fromFirestoreId(fields["dealerSeat"] as? String),
        bidOrder = rawBidOrder.mapNotNull { OnlineSeat.fromFirestoreId(it as? String) },
        bids = OnlineSeat.entries.associateWith { (rawBids[it.firestoreId] as? Number)?.toInt() }.filterValues { it != null }.mapValues { it.value ?: 0 },
        currentTrick = rawCurrentTrick.mapNotNull {
            // Entries that are not maps, or that do not parse as played cards, are skipped.
            val map = it as? Map<String, Any?> ?: return@mapNotNull null
            map.toOnlinePlayedCardOrNull()
        },
        // A completed trick is stored either as a bare card list or as a map with a "cards" list
        completedTricks = rawCompletedTricks.mapNotNull { trickRaw ->
            val cards = when (trickRaw) {
                is List<*> -> trickRaw
                is Map<*, *> -> trickRaw["cards"] as? List<*>
                else -> null
            } ?: return@mapNotNull null
            // Invalid cards are removed from a trick. A trick whose cards all fail still remains
            // as an empty list, and only a trick that is neither a list nor a map with a cards
            // list is dropped.
            cards.mapNotNull { cardRaw ->
                val map = cardRaw as? Map<String, Any?> ?: return@mapNotNull null
                map.toOnlinePlayedCardOrNull()
            }
        },
        tricksTaken = OnlineSeat.entries.associateWith { (rawTricksTaken[it.firestoreId] as? Number)?.toInt() ?: 0 },
        teamScores = mapOf(
            "northSouth" to ((rawTeamScores["northSouth"] as? Number)?.toInt() ?: 0),
            "eastWest" to ((rawTeamScores["eastWest"] as? Number)?.toInt() ?: 0)
        ),
        teamBags = mapOf(
            "northSouth" to ((rawTeamBags["northSouth"] as? Number)?.toInt() ?: 0),
            "eastWest" to ((rawTeamBags["eastWest"] as? Number)?.toInt() ?: 0)
        ),
        lastHandScore = parseOnlineHandScore(fields["lastHandScore"]),
        winnerTeam = parseOnlineTeam(fields["winnerTeam"] as? String),
        handNumber = (fields["handNumber"] as? Number)?.toInt() ?: 1,
        cardsRemainingBySeat = OnlineSeat.entries.associateWith { (rawCardsRemaining[it.firestoreId] as? Number)?.toInt() ?: 0 },
        stateVersion = (fields["stateVersion"] as? Number)?.toInt() ?: 0
    )
}

/**
 * Returns null only when lastHandScore is absent or not a map. Missing keys inside it give 0 or
 * false. bagThreshold stays null, while bagPenaltyAmount becomes 0.
 */
private fun parseOnlineHandScore(raw: Any?): HandScore? {
    val map = raw as? Map<String, Any?> ?: return null
    // Each team map below has an entry for every Team.
    return HandScore(
        handPoints = teamIntMap(map, "handPoints"),
        netHandPoints = teamIntMap(map, "netHandPoints"),
        handBags = teamIntMap(map, "handBags"),
        startingBags = teamIntMap(map, "startingBags"),
        bagPenaltyPoints = teamIntMap(map, "bagPenaltyPoints"),
        bagThreshold = (map["bagThreshold"] as? Number)?.toInt(),
        bagPenaltyAmount = (map["bagPenaltyAmount"] as? Number)?.toInt() ?: 0,
        nilDelta = teamIntMap(map, "nilDelta"),
        teamBids = teamIntMap(map, "teamBids"),
        teamTricks = teamIntMap(map, "teamTricks"),
        madeContracts = teamBooleanMap(map, "madeContracts"),
        setTeams = teamBooleanMap(map, "setTeams"),
        booksShort = teamIntMap(map, "booksShort"),
        bostonBonus = teamIntMap(map, "bostonBonus"),
        updatedScores = teamIntMap(map, "updatedScores"),
        updatedBags = teamIntMap(map, "updatedBags"),
        updatedSetStreaks = teamIntMap(map, "updatedSetStreaks")
    )
}

/**
 * Every Team gets a value. For example, a raw map with only northSouth set to 40 gives NORTH_SOUTH
 * 40 and EAST_WEST 0.
 */
private fun teamIntMap(map: Map<String, Any?>, key: String): Map<Team, Int> {
    val raw = map[key] as? Map<String, Any?> ?: emptyMap()
    return Team.entries.associateWith { (raw[it.toOnlineTeamKey()] as? Number)?.toInt() ?: 0 }
}

/**
 * A missing or non-Boolean value becomes false.
 */
private fun teamBooleanMap(map: Map<String, Any?>, key: String): Map<Team, Boolean> {
    val raw = map[key] as? Map<String, Any?> ?: emptyMap()
    return Team.entries.associateWith { raw[it.toOnlineTeamKey()] as? Boolean ?: false }
}

/**
 * These keys match the team keys used in the raw score and bag maps and in parseOnlineTeam.
 * Because this when has no else, every Team entry must have a key here.
 */
internal fun Team.toOnlineTeamKey(): String = when (this) {
    Team.NORTH_SOUTH -> "northSouth"
    Team.EAST_WEST -> "eastWest"
}

/**
 * Any other string, or null, gives null, which the public state reads as no winner.
 */
private fun parseOnlineTeam(raw: String?): Team? = when (raw) {
    "northSouth" -> Team.NORTH_SOUTH
    "eastWest" -> Team.EAST_WEST
    else -> null
}

/**
 * Returns null when the seat id is not recognised, the card entry is not a map, or
 * onlineCardPayloadToCard rejects it.
 */
private fun Map<String, Any?>.toOnlinePlayedCardOrNull(): OnlinePlayedCard? {
    val seat = OnlineSeat.fromFirestoreId(this["seat"] as? String) ?: return null
    val cardMap = this["card"] as? Map<String, Any?> ?: return null
    val card = onlineCardPayloadToCard(cardMap) ?: return null
    return OnlinePlayedCard(seat = seat, card = card)
}

/**
 * Missing settings fall back to defaults: target 500, nil, bag penalty and leading spades at any
 * time all enabled, and a Boston bonus of 100. Enum settings must match an entry name exactly,
 * otherwise PLUS_MINUS_100 or OFF is used.
 */
private fun toGameSettings(map: Map<String, Any?>): GameSettings {
    return GameSettings(
        targetScore = (map["targetScore"] as? Number)?.toInt() ?: 500,
        nilEnabled = map["nilEnabled"] as? Boolean ?: true,
        bagPenaltyEnabled = map["bagPenaltyEnabled"] as? Boolean ?: true,
        spadesCanLeadAnytime = map["spadesCanLeadAnytime"] as? Boolean ?: true,
        boardMinTeamBid = (map["boardMinTeamBid"] as? Number)?.toInt(),
        nilBonusMode = NilBonusMode.entries.firstOrNull { it.name == map["nilBonusMode"] } ?: NilBonusMode.PLUS_MINUS_100,
        bostonBonusPoints = (map["bostonBonusPoints"] as? Number)?.toInt() ?: 100,
        setStreakAutoLoseThreshold = com.dordavex.engine.SetStreakAutoLoseThreshold.entries
            .firstOrNull { it.name == map["setStreakAutoLoseThreshold"] }
            ?: com.dordavex.engine.SetStreakAutoLoseThreshold.OFF
    )
}
