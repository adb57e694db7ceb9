/*
 * Enumerates three trick-close speeds, declared in order Fast, Normal, Slow.
 */
package com.dordavex.ui.mockups

enum class TrickCloseSpeed { Fast, Normal, Slow }
