/*
 * Turns a seat into a bot user id by adding a fixed prefix, and strips that prefix to get the seat
 * back.
 */
package com.dordavex.online

private const val BOT_UID_PREFIX = "bot:"

fun OnlineSeat.botSentinel(): String = "$BOT_UID_PREFIX$firestoreId"

fun isBotUid(uid: String?): Boolean = uid?.startsWith(BOT_UID_PREFIX) == true

fun seatFromBotUid(uid: String): OnlineSeat? =
    OnlineSeat.fromFirestoreId(uid.removePrefix(BOT_UID_PREFIX))
