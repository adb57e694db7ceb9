/*
 * Maps each of the four seats to a lowercase string id and a display label, and looks a seat up
 * again from its id.
 */
package com.dordavex.online

enum class OnlineSeat(
    val firestoreId: String,
    val displayName: String,
) {
    North(firestoreId = "north", displayName = "North"),
    East(firestoreId = "east", displayName = "East"),
    South(firestoreId = "south", displayName = "South"),
    West(firestoreId = "west", displayName = "West"),
    ;

    companion object {
        /**
         * A null or unmatched id gives null; matching is case-sensitive, so "North" finds nothing
         * while "north" gives North.
         */
        fun fromFirestoreId(value: String?): OnlineSeat? = entries.firstOrNull { it.firestoreId == value }
    }
}
