package com.dordavex.persistence

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.dordavex.engine.PartnerAggression
import com.dordavex.engine.PartnerBagCaution
import com.dordavex.engine.PartnerBotSettings
import com.dordavex.engine.PartnerNilTendency
import com.dordavex.engine.PartnerSandbagTactics
import com.dordavex.engine.PartnerSignalingIntensity
import com.dordavex.engine.PartnerSuitLeadStyle
import com.dordavex.engine.PartnerTrumpCutWillingness

/**
 * The file name identifies the stored data, so renaming it starts from an empty store. Keeping
 * this as one top-level delegate gives a single DataStore per process for this file, which
 * DataStore requires.
 */
private val Context.appPreferencesDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "spades_app_preferences",
)

/**
 * Absent keys decode to defaults: enabled reads as false, and each enum field gets the fallback
 * passed beside its key. Every enum is read from a stored name string and resolved against that
 * enum's full entry list.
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
 * Writes all nine fields together, each enum by its constant name. Renaming an enum constant
 * changes the stored string, so values saved before the rename no longer match it.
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
