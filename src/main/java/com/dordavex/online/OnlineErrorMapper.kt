/*
 * Turns Firebase network, Firestore and Cloud Functions failures into short messages for the user.
 * Typed checks run first, and Functions exceptions go to their own matcher, which checks status
 * codes and then known server phrases. Other errors fall through to keyword matches on the message
 * text. Text that matches nothing keeps only its first line, up to 120 characters.
 */
package com.dordavex.online

import com.google.firebase.FirebaseNetworkException
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.functions.FirebaseFunctionsException

fun Throwable.toOnlineActionMessage(): String {
    val raw = message.orEmpty()
    // Branches are tried top to bottom, so typed exceptions win over message text: a Functions
    // exception never reaches the keyword checks below.
    return when {
        this is FirebaseNetworkException ->
            "Network error - check connection."
        this is FirebaseFirestoreException &&
            code == FirebaseFirestoreException.Code.PERMISSION_DENIED ->
            "Permission denied."
        this is FirebaseFunctionsException -> toFunctionsMessage()
        raw.contains("permission", ignoreCase = true) ->
            "Permission denied."
        raw.contains("network", ignoreCase = true) ->
            "Network error - check connection."
        // Both words must appear, in any order; a message with only "already" falls through to the
        // later checks.
        raw.contains("already", ignoreCase = true) &&
            raw.contains("bid", ignoreCase = true) ->
            "Bid already submitted."
        raw.contains("not your bid", ignoreCase = true) ||
            raw.contains("not your turn", ignoreCase = true) ->
            "Not your turn."
        raw.contains("not in your hand", ignoreCase = true) ->
            "That card is no longer in your hand."
        raw.contains("follow suit", ignoreCase = true) ->
            "You must follow suit."
        raw.contains("illegal card", ignoreCase = true) ->
            "That card cannot be played now."
        // A blank message gets a generic retry hint; a 300-character two-line message keeps only
        // its first line, cut to 120 characters.
        raw.isBlank() ->
            "Online action failed - try again."
        else -> raw
            .substringBefore('\n')
            .take(120)
    }
}

private fun FirebaseFunctionsException.toFunctionsMessage(): String {
    val details = message.orEmpty()
    return when {
        // Status codes are checked before the details text, so UNAVAILABLE reads as a network
        // error whatever its message says.
        code == FirebaseFunctionsException.Code.UNAUTHENTICATED ->
            "Sign in before playing online."
        code == FirebaseFunctionsException.Code.PERMISSION_DENIED ->
            "Permission denied."
        code == FirebaseFunctionsException.Code.UNAVAILABLE ->
            "Network error - check connection."
        details.contains("It is not your bid", ignoreCase = true) ->
            "Not your turn."
        details.contains("It is not your turn", ignoreCase = true) ->
            "Not your turn."
        details.contains("Seat already bid", ignoreCase = true) ->
            "Bid already submitted."
        details.contains("not in your hand", ignoreCase = true) ->
            "That card is no longer in your hand."
        details.contains("follow suit", ignoreCase = true) ->
            "You must follow suit."
        details.contains("spades cannot be led", ignoreCase = true) ->
            "Spades cannot be led yet."
        details.contains("Illegal card play", ignoreCase = true) ->
            "That card cannot be played now."
        details.contains("Room has already started", ignoreCase = true) ->
            "Room state changed - try again."
        // Any "already exists" text gets the same retry prompt as a room that has already started.
        details.contains("already exists", ignoreCase = true) ->
            "Room state changed - try again."
        details.contains("All four seats", ignoreCase = true) ->
            "All four seats must be filled."
        details.contains("All seated players", ignoreCase = true) ->
            "All seated players must be ready."
        else -> details
            .substringBefore('\n')
            .take(120)
            .ifBlank { "Online action failed - try again." }
    }
}
