/*
 * Lists three bot skill levels, declared from EASY through HARD.
 */
package com.dordavex.engine

enum class BotDifficulty {
    EASY,
    MEDIUM,
    HARD,
}
