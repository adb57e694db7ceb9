package com.dordavex.online

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.functions.FirebaseFunctions
import com.dordavex.engine.Card
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.tasks.await

class OnlineRoomRepository(
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance(),
    private val functions: FirebaseFunctions = FirebaseFunctions.getInstance(),
    private val authRepository: FirebaseAuthRepository = FirebaseAuthRepository()
) {
    suspend fun createRoom(
        displayName: String,
        avatarId: String,
        rules: Map<String, Any>
    ): String {
        val uid = authRepository.signInAnonymouslyIfNeeded()
        val roomRef = firestore.collection("rooms").document()
        // Uniqueness is checked by reading before the batch is committed, so it is not part of the
        // atomic write below.
        val inviteCode = generateUniqueInviteCode()
        val roomCodeRef = firestore.collection("roomCodes").document(inviteCode)
        val playerRef = roomRef.collection("players").document(uid)
        val now = FieldValue.serverTimestamp()

        // The room, its invite-code mapping and the host's player document are committed together,
        // so a room is never left without its code or its host.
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
            commit().await()
        }

        return roomRef.id
    }

    suspend fun joinRoom(
        inviteCode: String,
        displayName: String,
        avatarId: String
    ): String {
        val uid = authRepository.signInAnonymouslyIfNeeded()
        // Document IDs match exactly, so surrounding whitespace and letter case from user input
        // are removed before the lookup.
        val normalizedCode = inviteCode.trim().uppercase()
        require(normalizedCode.isNotBlank()) { "Enter a room code." }

        val codeSnapshot = firestore.collection("roomCodes")
            .document(normalizedCode)
            .get()
            .await()

        val roomId = codeSnapshot.getString("roomId")
            ?: throw IllegalStateException("Room code not found.")

        val roomRef = firestore.collection("rooms").document(roomId)
        val playerRef = roomRef.collection("players").document(uid)

        val roomSnapshot = roomRef.get().await()
        if (!roomSnapshot.exists()) error("Room no longer exists.")
        if (roomSnapshot.getString("status") != "waiting") {
            error("Room is not accepting players.")
        }

        val room = roomSnapshot.toOnlineRoom()
        // Bot placeholders count as occupied. This check does not reserve a seat, and the player
        // joins unseated until chooseSeat runs.
        val occupiedSeats = room.seats.values.filterNotNull().size
        if (occupiedSeats >= OnlineSeat.entries.size) {
            error("Room is full.")
        }

        val now = FieldValue.serverTimestamp()
        playerRef.set(
            playerData(
                uid = uid,
                displayName = displayName,
                avatarId = avatarId,
                seat = null,
                ready = false,
                now = now
            )
        ).await()

        return roomId
    }

    fun observeRoom(roomId: String): Flow<OnlineRoom> = callbackFlow {
        val registration = firestore.collection("rooms")
            .document(roomId)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    close(error)
                    return@addSnapshotListener
                }
                // A deleted room ends the flow with an error instead of emitting, so collectors
                // can leave the room screen.
                if (snapshot == null || !snapshot.exists()) {
                    close(IllegalStateException("Room no longer exists."))
                    return@addSnapshotListener
                }
                trySend(snapshot.toOnlineRoom())
            }

        awaitClose { registration.remove() }
    }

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
                // Unlike observeRoom, a missing state document is emitted as null and the flow
                // stays open.
                trySend(if (snapshot == null || !snapshot.exists()) null else snapshot.toOnlinePublicState())
            }

        awaitClose { registration.remove() }
    }

    fun observeMyHand(roomId: String): Flow<List<Card>> = callbackFlow {
        val uid = authRepository.getCurrentUid()
        // Without a signed-in user, the flow emits one empty hand and completes without attaching
        // a listener.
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

                // A missing document, a missing field or entries that cannot be parsed yield an
                // empty hand or are dropped. They never fail the flow.
                val hand = snapshot
                    ?.get("hand")
                    ?.let { it as? List<*> }
                    .orEmpty()
                    .mapNotNull { (it as? Map<*, *>)?.onlineCardPayloadToCard() }

                trySend(hand)
            }

        awaitClose { registration.remove() }
    }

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

    suspend fun chooseSeat(roomId: String, seat: OnlineSeat) {
        val uid = authRepository.signInAnonymouslyIfNeeded()
        val roomRef = firestore.collection("rooms").document(roomId)
        val playerRef = roomRef.collection("players").document(uid)

        // The room read must come before the writes inside the transaction. The transaction
        // retries if the room changes concurrently, so two players racing for one seat cannot both
        // win.
        firestore.runTransaction { transaction ->
            val roomSnapshot = transaction.get(roomRef)
            val room = roomSnapshot.toOnlineRoom()
            val currentOwner = room.seats[seat]
            
            // Seats held by this player or by a bot placeholder can be claimed; only a seat held
            // by another real player rejects the move. Throwing here fails the transaction, so
            // nothing is written.
            if (currentOwner != null && currentOwner != uid && !isBotUid(currentOwner)) {
                error("${seat.displayName} is already taken.")
            }

            // A player holds at most one seat. For example, if this uid sits North and picks East,
            // North becomes null and East becomes uid, with the other seats unchanged.
            val updatedSeats = OnlineSeat.entries.associate { candidate ->
                candidate.firestoreId to when {
                    candidate == seat -> uid
                    room.seats[candidate] == uid -> null
                    else -> room.seats[candidate]
                }
            }

            transaction.update(
                roomRef,
                mapOf(
                    "seats" to updatedSeats,
                    "updatedAt" to FieldValue.serverTimestamp()
                )
            )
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

    suspend fun fillEmptySeatsWithBots(roomId: String) {
        authRepository.signInAnonymouslyIfNeeded()
        
        val roomRef = firestore.collection("rooms").document(roomId)

        firestore.runTransaction { transaction ->
            val roomSnapshot = transaction.get(roomRef)
            val room = roomSnapshot.toOnlineRoom()
            
            // Only null seats get a bot placeholder. Seats held by players or existing bots keep
            // their values.
            val updatedSeats = OnlineSeat.entries.associate { seat ->
                seat.firestoreId to (room.seats[seat] ?: botSentinel(seat))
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

    suspend fun leaveRoom(roomId: String) {
        val uid = authRepository.signInAnonymouslyIfNeeded()
        val roomRef = firestore.collection("rooms").document(roomId)
        val playerRef = roomRef.collection("players").document(uid)

        // This releases every seat held by this uid in the same transaction as the player
        // deletion.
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
            // The player document is deleted even when the room document no longer exists. In that
            // case there is no seats map to update.
            transaction.delete(playerRef)
        }.await()
    }

    suspend fun startOnlineGame(roomId: String) {
        authRepository.signInAnonymouslyIfNeeded()
        // Signing in first ensures the callable request carries an auth token.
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

    suspend fun submitBid(roomId: String, bid: Int, botSeat: OnlineSeat? = null) {
        authRepository.signInAnonymouslyIfNeeded()
        val data = mutableMapOf<String, Any>("roomId" to roomId, "bid" to bid)
        // botSeat is sent only when present, so a call without it acts for the signed-in player's
        // own seat.
        if (botSeat != null) data["botSeat"] = botSeat.firestoreId
        functions.getHttpsCallable("submitBid")
            .call(data)
            .await()
    }

    suspend fun playCard(roomId: String, card: Card, botSeat: OnlineSeat? = null) {
        authRepository.signInAnonymouslyIfNeeded()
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

    suspend fun getBotHand(roomId: String, seat: OnlineSeat): List<Card> {
        authRepository.signInAnonymouslyIfNeeded()
        val response = functions.getHttpsCallable("getBotHand")
            .call(mapOf("roomId" to roomId, "seat" to seat.firestoreId))
            .await()
        
        // A response that is not a map, or has no hand list, yields an empty list.
        return (response.data as? Map<*, *>)
            ?.get("hand")
            ?.let { it as? List<*> }
            .orEmpty()
            .mapNotNull { (it as? Map<*, *>)?.onlineCardPayloadToCard() }
    }

    private suspend fun generateUniqueInviteCode(): String {
        // Tries at most 12 random codes, one read each, then gives up with an exception.
        repeat(12) {
            val candidate = InviteCodeGenerator.generate()
            val snapshot = firestore.collection("roomCodes").document(candidate).get().await()
            if (!snapshot.exists()) {
                return candidate
            }
        }
        error("Could not allocate a room code.")
    }

    private fun playerData(
        uid: String,
        displayName: String,
        avatarId: String,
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
