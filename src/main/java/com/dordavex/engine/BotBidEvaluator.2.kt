package com.dordavex.engine

private fun Double.format2(): String = String.format("%.2f", this)

private fun Double.format1(): String = String.format("%.1f", this)

/**
 * Partners sit opposite each other. With no else branch, adding a Seat breaks compilation.
 */
private fun Seat.partnerOf(): Seat = when (this) {
    Seat.NORTH -> Seat.SOUTH
    Seat.SOUTH -> Seat.NORTH
    Seat.EAST -> Seat.WEST
    Seat.WEST -> Seat.EAST
}
