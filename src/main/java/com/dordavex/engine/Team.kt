/*
 * The two partnerships; Seat.team maps each seat to one of them.
 */
package com.dordavex.engine

enum class Team { NORTH_SOUTH, EAST_WEST }
