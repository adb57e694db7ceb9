package com.dordavex.online

// Orders players by seat; players without a seat sort last.
class SeatOrderComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Any T that is not an OnlinePlayer throws ClassCastException here.
        val left = (a as OnlinePlayer).seat?.ordinal ?: 99
        val right = (b as OnlinePlayer).seat?.ordinal ?: 99
        return compareValues(left, right)
    }
}
