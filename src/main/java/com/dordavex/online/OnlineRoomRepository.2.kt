package com.dordavex.online

import com.dordavex.engine.GameSettings
import com.dordavex.engine.HandScore
import com.dordavex.engine.NilBonusMode
import com.dordavex.engine.Team

private fun com.google.firebase.firestore.DocumentSnapshot.toOnlineRoom(): OnlineRoom {
    val rawSeats = get("seats") as? Map<String, Any?> ?: emptyMap()
    // Every seat gets a key. An absent or non-string uid maps to null.
    val seats = OnlineSeat.entries.associateWith { seat -> rawSeats[seat.firestoreId] as? String }
    // roomId falls back to the document id, and gameVersion to 1.
    return OnlineRoom(
        roomId = getString("roomId") ?: id,
        inviteCode = getString("inviteCode").orEmpty(),
        hostUid = getString("hostUid").orEmpty(),
        status = getString("status") ?: "waiting",
        phase = getString("phase") ?: "lobby",
        seatUids = seats,
        gameVersion = getLong("gameVersion")?.toInt() ?: 1,
        settings = toGameSettings(get("rules") as? Map<String, Any?> ?: emptyMap())
    )
}

/**
 * uid falls back to the document id. connected and ready default to false.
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
 * Every field is cast softly, so a missing or wrongly typed value falls back to a default instead
 * of throwing. Numbers are read as Number, so stored Long or Double values both convert.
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
    // Only seats with a numeric bid appear in bids, so a seat that has not bid is absent rather
    // than 0. tricksTaken and cardsRemainingBySeat hold every seat and default to 0. handNumber
    // defaults to 1 and stateVersion to 0.
    return OnlinePublicState(
        phase = fields["phase"] as? String ?: "lobby",
        currentSeat = OnlineSeat.fromFirestoreId(fields["currentSeat"] as? String),
        dealerSeat = OnlineSeat.fromFirestoreId(fields["dealerSeat"] as? String),
        bidOrder = rawBidOrder.mapNotNull { OnlineSeat.fromFirestoreId(it as? String) },
        bids = OnlineSeat.entries.associateWith { (rawBids[it.firestoreId] as? Number)?.toInt() }.filterValues { it != null }.mapValues { it.value ?: 0 },
        currentTrick = rawCurrentTrick.mapNotNull {
            // A trick entry that is not a map, or whose seat or card cannot be parsed, is dropped
            // instead of failing the whole state.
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
            // A completed trick whose cards all fail to parse is kept as an empty list, so later
            // tricks keep their positions.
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
 * false. bagPenaltyThresholdUsed stays null, while bagPenaltyPointsUsed becomes 0.
 */
private fun parseOnlineHandScore(raw: Any?): HandScore? {
    val map = raw as? Map<String, Any?> ?: return null
    return HandScore(
        handPoints = teamIntMap(map, "handPoints"),
        netHandPoints = teamIntMap(map, "netHandPoints"),
        handBags = teamIntMap(map, "handBags"),
        startingBags = teamIntMap(map, "startingBags"),
        bagPenaltyPoints = teamIntMap(map, "bagPenaltyPoints"),
        bagPenaltyThresholdUsed = (map["bagThreshold"] as? Number)?.toInt(),
        bagPenaltyPointsUsed = (map["bagPenaltyAmount"] as? Number)?.toInt() ?: 0,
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
 * Every team always gets an entry, with 0 when the team or the whole sub-map is missing.
 */
private fun teamIntMap(map: Map<String, Any?>, key: String): Map<Team, Int> {
    val raw = map[key] as? Map<String, Any?> ?: emptyMap()
    return Team.entries.associateWith { (raw[it.toOnlineTeamKey()] as? Number)?.toInt() ?: 0 }
}

private fun teamBooleanMap(map: Map<String, Any?>, key: String): Map<Team, Boolean> {
    val raw = map[key] as? Map<String, Any?> ?: emptyMap()
    return Team.entries.associateWith { raw[it.toOnlineTeamKey()] as? Boolean ?: false }
}

/**
 * These strings are the stored team keys. parseOnlineTeam is the inverse, and the literal
 * teamScores and teamBags keys must stay in step with them.
 */
private fun Team.toOnlineTeamKey(): String = when (this) {
    Team.NORTH_SOUTH -> "northSouth"
    Team.EAST_WEST -> "eastWest"
}

private fun parseOnlineTeam(raw: String?): Team? = when (raw) {
    "northSouth" -> Team.NORTH_SOUTH
    "eastWest" -> Team.EAST_WEST
    else -> null
}

/**
 * Returns null if the seat is unrecognised, the card is not a map, or the card payload does not
 * convert.
 */
private fun Map<String, Any?>.toOnlinePlayedCardOrNull(): OnlinePlayedCard? {
    val seat = OnlineSeat.fromFirestoreId(this["seat"] as? String) ?: return null
    val cardMap = this["card"] as? Map<String, Any?> ?: return null
    val card = cardMap.onlineCardPayloadToCard() ?: return null
    return OnlinePlayedCard(seat = seat, card = card)
}

/**
 * Enum rules match by exact constant name. An unknown or missing name gives PLUS_MINUS_100 or OFF.
 * boardMinTeamBid stays null when absent.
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
