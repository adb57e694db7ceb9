/*
 * Enumerates three bot difficulty levels, declared in order from Easy to Hard.
 */
package com.dordavex.ui.mockups

enum class BotDifficulty { Easy, Medium, Hard }
