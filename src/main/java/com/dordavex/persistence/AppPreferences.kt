/*
 * Holds the app's user settings as one immutable value and gives a helper for turning stored enum
 * names back into entries. The helper compares against each entry's exact name, so a null,
 * misspelled or renamed string yields the given default instead of the exception that Enum.valueOf
 * would throw.
 */
package com.dordavex.persistence

import com.dordavex.engine.BotDifficulty
import com.dordavex.engine.GameSettings
import com.dordavex.engine.PartnerBotSettings
import com.dordavex.ui.theme.CardBackOption
import com.dordavex.ui.theme.SpadesThemeOption
import com.dordavex.viewmodel.PlayClockDuration
import com.dordavex.viewmodel.TrickCloseSpeed

/**
 * Every field has a default, so AppPreferences() alone gives a complete settings set, and copy can
 * change single fields while keeping the rest; selectedAvatarId is the only nullable field and
 * starts as null.
 */
data class AppPreferences(
    val soundEffectsEnabled: Boolean = true,
    val themeMusicEnabled: Boolean = true,
    val visualEffectsEnabled: Boolean = true,
    val reducedMotion: Boolean = false,
    val selectedTheme: SpadesThemeOption = SpadesThemeOption.MODERN_NEON,
    val selectedCardBack: CardBackOption = CardBackOption.BLUE_GOLD,
    val defaultBotDifficulty: BotDifficulty = BotDifficulty.MEDIUM,
    val partnerBotSettings: PartnerBotSettings = PartnerBotSettings(),
    val playerDisplayName: String = "Player",
    val selectedAvatarId: String? = null,
    val defaultGameSettings: GameSettings = GameSettings(),
    val trickCloseSpeed: TrickCloseSpeed = TrickCloseSpeed.SLOW,
    val confirmPlayEnabled: Boolean = false,
    val playClockEnabled: Boolean = true,
    val playClockDuration: PlayClockDuration = PlayClockDuration.TEN
)

// Returns the entry whose name matches value, or defaultValue when none does.
fun <T : Enum<T>> enumValueOrDefault(
    value: String?,
    defaultValue: T,
    values: Array<T>
): T = values.firstOrNull { it.name == value } ?: defaultValue
