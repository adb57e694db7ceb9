package com.dordavex.wallet

import com.dordavex.engine.BotDifficulty
import kotlin.math.roundToInt

/**
 * Stake limits and payout rules for wagered bot games.
 */
object WagerRules {

    /** Preset stake sizes offered in the wager picker. `0` means "no wager this game." */
    private val presets: List<Int> = listOf(0, 10, 25, 50, 100)

    /**
     * Maximum stake allowed against a given [BotDifficulty].
     */
    fun capFor(difficulty: BotDifficulty): Int = when (difficulty) {
        BotDifficulty.EASY -> 40
        BotDifficulty.MEDIUM -> 80
        BotDifficulty.HARD -> 150
    }

    /**
     * Profit for a game wagered at [stake] against [difficulty]: full stake against Hard, half
     * against Medium, a quarter against Easy, rounded to the nearest point.
     */
    fun profitFor(stake: Int, difficulty: BotDifficulty): Int {
        val multiplier = when (difficulty) {
            BotDifficulty.EASY -> 0.25
            BotDifficulty.MEDIUM -> 0.5
            BotDifficulty.HARD -> 1.0
        }
        // Halves round up, so a stake of 10 against Easy pays 3 (2.5) and 25 against Medium pays
        // 13 (12.5).
        return (stake * multiplier).roundToInt()
    }

    /**
     * The presets actually selectable for this difficulty + balance: capped by [capFor] and by
     * the user's balance (a negative balance counts as 0). 0 (no wager) is always included.
     * The result stays in ascending order.
     */
    fun availablePresets(difficulty: BotDifficulty, balance: Int): List<Int> {
        // The maximum is never below 0, so the 0 preset always survives. Example: Hard caps at
        // 150, so a balance of 60 gives [0, 10, 25, 50].
        val maximum = minOf(capFor(difficulty), balance.coerceAtLeast(0))
        return presets.filter { it <= maximum }
    }

    /**
     * Coerces [previousAmount] to the largest preset allowed for the current difficulty/balance
     * that does not exceed it, or 0 if there is none.
     */
    fun clampStake(previousAmount: Int, difficulty: BotDifficulty, balance: Int): Int {
        val allowed = availablePresets(difficulty, balance)
        // The last match is the largest because presets are ascending. A negative previousAmount
        // matches nothing and falls back to 0.
        return allowed.lastOrNull { it <= previousAmount } ?: 0
    }
}
