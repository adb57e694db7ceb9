/*
 * Keeps the app's user settings in a Jetpack DataStore Preferences file and publishes them as a
 * stream of AppPreferences snapshots. Reading maps every key through a fallback, so a key that was
 * never written comes back as a fixed default or as the matching GameSettings() default. Enum
 * choices are stored as their constant names and turned back into constants by enumValueOrDefault.
 * Each setter runs one DataStore edit, and after it commits the preferences flow emits a new
 * snapshot. The partner bot fields go through a paired decode and encode extension that must use
 * the same keys.
 */
package com.dordavex.persistence

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import com.dordavex.engine.BotDifficulty
import com.dordavex.engine.GameSettings
import com.dordavex.engine.NilBonusMode
import com.dordavex.engine.PartnerAggression
import com.dordavex.engine.PartnerBagCaution
import com.dordavex.engine.PartnerBotSettings
import com.dordavex.engine.PartnerNilTendency
import com.dordavex.engine.PartnerSandbagTactics
import com.dordavex.engine.PartnerSignalingIntensity
import com.dordavex.engine.PartnerSuitLeadStyle
import com.dordavex.engine.PartnerTrumpCutWillingness
import com.dordavex.engine.SetStreakAutoLoseThreshold
import com.dordavex.ui.theme.CardBackOption
import com.dordavex.ui.theme.SpadesThemeOption
import com.dordavex.viewmodel.PlayClockDuration
import com.dordavex.viewmodel.TrickCloseSpeed
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Every read and write goes through the single DataStore passed in, so a test can hand in its own
 * store.
 */
class AppPreferencesRepository(
    private val dataStore: DataStore<Preferences>,
) {
    /**
     * Uses the application context, so the store is not tied to the lifetime of an Activity that
     * builds the repository.
     */
    constructor(context: Context) : this(context.applicationContext.appPreferencesDataStore)

    /**
     * Emits a full AppPreferences each time the stored data changes. A fresh install emits all
     * defaults, for example sound on, reduced motion off and the name "Player".
     */
    val preferences: Flow<AppPreferences> = dataStore.data
        .map { values ->
            val gameDefaults = GameSettings()
            AppPreferences(
                soundEffectsEnabled = values[PreferencesKeys.soundEffectsEnabled] ?: true,
                themeMusicEnabled = values[PreferencesKeys.themeMusicEnabled] ?: true,
                visualEffectsEnabled = values[PreferencesKeys.visualEffectsEnabled] ?: true,
                reducedMotion = values[PreferencesKeys.reducedMotion] ?: false,
                selectedTheme = enumValueOrDefault(
                    values[PreferencesKeys.selectedTheme],
                    SpadesThemeOption.MODERN_NEON,
                    SpadesThemeOption.entries.toTypedArray(),
                ),
                selectedCardBack = enumValueOrDefault(
                    values[PreferencesKeys.selectedCardBack],
                    CardBackOption.BLUE_GOLD,
                    CardBackOption.entries.toTypedArray(),
                ),
                defaultBotDifficulty = enumValueOrDefault(
                    values[PreferencesKeys.defaultBotDifficulty],
                    BotDifficulty.MEDIUM,
                    BotDifficulty.entries.toTypedArray(),
                ),
                partnerBotSettings = values.decodePartnerBotSettings(),
                playerDisplayName = values[PreferencesKeys.playerDisplayName] ?: "Player",
                selectedAvatarId = values[PreferencesKeys.selectedAvatarId],
                defaultGameSettings = GameSettings(
                    targetScore = values[PreferencesKeys.targetScore] ?: gameDefaults.targetScore,
                    nilEnabled = values[PreferencesKeys.nilEnabled] ?: gameDefaults.nilEnabled,
                    bagPenaltyEnabled = values[PreferencesKeys.bagPenaltyEnabled] ?: gameDefaults.bagPenaltyEnabled,
                    spadesCanLeadAnytime = values[PreferencesKeys.spadesCanLeadAnytime] ?: gameDefaults.spadesCanLeadAnytime,
                    boardMinTeamBid = values[PreferencesKeys.boardMinTeamBid],
                    nilBonusMode = enumValueOrDefault(
                        values[PreferencesKeys.nilBonusMode],
                        gameDefaults.nilBonusMode,
                        NilBonusMode.entries.toTypedArray(),
                    ),
                    bostonBonusPoints = values[PreferencesKeys.bostonBonusPoints] ?: gameDefaults.bostonBonusPoints,
                    setStreakAutoLoseThreshold = enumValueOrDefault(
                        values[PreferencesKeys.setStreakAutoLoseThreshold],
                        gameDefaults.setStreakAutoLoseThreshold,
                        SetStreakAutoLoseThreshold.entries.toTypedArray(),
                    ),
                    momentumEnabled = values[PreferencesKeys.momentumEnabled] ?: gameDefaults.momentumEnabled,
                ),
                trickCloseSpeed = enumValueOrDefault(
                    values[PreferencesKeys.trickCloseSpeed],
                    TrickCloseSpeed.SLOW,
                    TrickCloseSpeed.entries.toTypedArray(),
                ),
                confirmPlayEnabled = values[PreferencesKeys.confirmPlayEnabled] ?: false,
                playClockEnabled = values[PreferencesKeys.playClockEnabled] ?: true,
                playClockDuration = enumValueOrDefault(
                    values[PreferencesKeys.playClockDuration],
                    PlayClockDuration.TEN,
                    PlayClockDuration.entries.toTypedArray(),
                ),
            )
        }

    suspend fun setSoundEffectsEnabled(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.soundEffectsEnabled] = enabled }
    }

    suspend fun setThemeMusicEnabled(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.themeMusicEnabled] = enabled }
    }

    suspend fun setVisualEffectsEnabled(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.visualEffectsEnabled] = enabled }
    }

    suspend fun setReducedMotion(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.reducedMotion] = enabled }
    }

    suspend fun setSelectedTheme(theme: SpadesThemeOption) {
        dataStore.edit { it[PreferencesKeys.selectedTheme] = theme.name }
    }

    suspend fun setSelectedCardBack(cardBack: CardBackOption) {
        dataStore.edit { it[PreferencesKeys.selectedCardBack] = cardBack.name }
    }

    suspend fun setDefaultBotDifficulty(difficulty: BotDifficulty) {
        dataStore.edit { it[PreferencesKeys.defaultBotDifficulty] = difficulty.name }
    }

    suspend fun setPartnerBotSettings(settings: PartnerBotSettings) {
        dataStore.edit { it.encodePartnerBotSettings(settings) }
    }

    suspend fun setPlayerDisplayName(displayName: String) {
        // A blank or whitespace-only name is stored as "Player", the same value the reader falls
        // back to, so an empty name can never appear in a snapshot.
        dataStore.edit {
            it[PreferencesKeys.playerDisplayName] = displayName.ifBlank { "Player" }
        }
    }

    suspend fun setSelectedAvatarId(avatarId: String?) {
        // Null removes the key rather than storing a sentinel, so the reader's missing-key case
        // yields null again.
        dataStore.edit {
            if (avatarId == null) {
                it.remove(PreferencesKeys.selectedAvatarId)
            } else {
                it[PreferencesKeys.selectedAvatarId] = avatarId
            }
        }
    }

    suspend fun setDefaultGameSettings(settings: GameSettings) {
        // All game fields are written inside one edit, so the flow never emits a snapshot with
        // only some of the new settings applied.
        dataStore.edit {
            it[PreferencesKeys.targetScore] = settings.targetScore
            it[PreferencesKeys.nilEnabled] = settings.nilEnabled
            it[PreferencesKeys.bagPenaltyEnabled] = settings.bagPenaltyEnabled
            it[PreferencesKeys.spadesCanLeadAnytime] = settings.spadesCanLeadAnytime
            // The lambda's assignment returns Unit, which is non-null, so the run branch only
            // executes when boardMinTeamBid is null.
            settings.boardMinTeamBid?.let { tricks ->
                it[PreferencesKeys.boardMinTeamBid] = tricks
            } ?: run {
                it -= PreferencesKeys.boardMinTeamBid
            }
            // Enums are saved by constant name: renaming a constant changes the stored string, and
            // values saved under the old name no longer match it.
            it[PreferencesKeys.nilBonusMode] = settings.nilBonusMode.name
            it[PreferencesKeys.bostonBonusPoints] = settings.bostonBonusPoints
            it[PreferencesKeys.setStreakAutoLoseThreshold] = settings.setStreakAutoLoseThreshold.name
            it[PreferencesKeys.momentumEnabled] = settings.momentumEnabled
        }
    }

    suspend fun setTrickCloseSpeed(speed: TrickCloseSpeed) {
        dataStore.edit { it[PreferencesKeys.trickCloseSpeed] = speed.name }
    }

    suspend fun setConfirmPlayEnabled(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.confirmPlayEnabled] = enabled }
    }

    suspend fun setPlayClockEnabled(enabled: Boolean) {
        dataStore.edit { it[PreferencesKeys.playClockEnabled] = enabled }
    }

    suspend fun setPlayClockDuration(duration: PlayClockDuration) {
        dataStore.edit { it[PreferencesKeys.playClockDuration] = duration.name }
    }
}

/**
 * The name is the file on disk. Changing it points the app at a new, empty file, and every saved
 * setting falls back to its default.
 */
private val Context.appPreferencesDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "spades_app_preferences",
)

/**
 * Reads the partner bot fields from any Preferences snapshot. A missing key gives the default
 * shown, so an untouched store yields a disabled partner bot with most traits on MATCH_DIFFICULTY
 * and sandbag tactics OFF.
 */
fun Preferences.decodePartnerBotSettings(): PartnerBotSettings =
    PartnerBotSettings(
        enabled = this[PreferencesKeys.partnerBotEnabled] ?: false,
        bidAggression = enumValueOrDefault(
            this[PreferencesKeys.partnerBotBidAggression],
            PartnerAggression.MATCH_DIFFICULTY,
            PartnerAggression.entries.toTypedArray(),
        ),
        playAggression = enumValueOrDefault(
            this[PreferencesKeys.partnerBotPlayAggression],
            PartnerAggression.MATCH_DIFFICULTY,
            PartnerAggression.entries.toTypedArray(),
        ),
        suitLeadStyle = enumValueOrDefault(
            this[PreferencesKeys.partnerBotSuitLeadStyle],
            PartnerSuitLeadStyle.BALANCED,
            PartnerSuitLeadStyle.entries.toTypedArray(),
        ),
        signalingIntensity = enumValueOrDefault(
            this[PreferencesKeys.partnerBotSignalingIntensity],
            PartnerSignalingIntensity.NORMAL,
            PartnerSignalingIntensity.entries.toTypedArray(),
        ),
        bagCaution = enumValueOrDefault(
            this[PreferencesKeys.partnerBotBagCaution],
            PartnerBagCaution.MATCH_DIFFICULTY,
            PartnerBagCaution.entries.toTypedArray(),
        ),
        trumpCutWillingness = enumValueOrDefault(
            this[PreferencesKeys.partnerBotTrumpCutWillingness],
            PartnerTrumpCutWillingness.MATCH_DIFFICULTY,
            PartnerTrumpCutWillingness.entries.toTypedArray(),
        ),
        nilTendency = enumValueOrDefault(
            this[PreferencesKeys.partnerBotNilTendency],
            PartnerNilTendency.MATCH_DIFFICULTY,
            PartnerNilTendency.entries.toTypedArray(),
        ),
        sandbagTactics = enumValueOrDefault(
            this[PreferencesKeys.partnerBotSandbagTactics],
            PartnerSandbagTactics.OFF,
            PartnerSandbagTactics.entries.toTypedArray(),
        ),
    )

/**
 * Writes all nine partner bot keys every time, so a saved PartnerBotSettings replaces the previous
 * one completely. These keys must stay the same as those in decodePartnerBotSettings, or saved
 * values will read back as defaults.
 */
fun MutablePreferences.encodePartnerBotSettings(settings: PartnerBotSettings) {
    this[PreferencesKeys.partnerBotEnabled] = settings.enabled
    this[PreferencesKeys.partnerBotBidAggression] = settings.bidAggression.name
    this[PreferencesKeys.partnerBotPlayAggression] = settings.playAggression.name
    this[PreferencesKeys.partnerBotSuitLeadStyle] = settings.suitLeadStyle.name
    this[PreferencesKeys.partnerBotSignalingIntensity] = settings.signalingIntensity.name
    this[PreferencesKeys.partnerBotBagCaution] = settings.bagCaution.name
    this[PreferencesKeys.partnerBotTrumpCutWillingness] = settings.trumpCutWillingness.name
    this[PreferencesKeys.partnerBotNilTendency] = settings.nilTendency.name
    this[PreferencesKeys.partnerBotSandbagTactics] = settings.sandbagTactics.name
}
