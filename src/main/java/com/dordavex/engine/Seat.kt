/*
 * Four seats in a fixed rotation. next steps to the following seat and wraps WEST back to NORTH.
 * team puts NORTH and SOUTH on one side and EAST and WEST on the other.
 */
package com.dordavex.engine

enum class Seat {
    NORTH,
    EAST,
    SOUTH,
    WEST;

    fun next(): Seat = when (this) {
        NORTH -> EAST
        EAST -> SOUTH
        SOUTH -> WEST
        WEST -> NORTH
    }

    fun team(): Team = when (this) {
        NORTH, SOUTH -> Team.NORTH_SOUTH
        EAST, WEST -> Team.EAST_WEST
    }
}
