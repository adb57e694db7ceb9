/*
 * Writes a card back, default rules and partner-bot settings through one AppPreferencesRepository
 * on the Robolectric application, then reads them back through a second instance's preferences
 * flow. Because the read uses a fresh repository, the values must come from the app's stored data,
 * and each one must equal what was saved.
 */
package com.dordavex.persistence

import com.dordavex.engine.GameSettings
import com.dordavex.engine.PartnerBotSettings
import com.dordavex.engine.PartnerSandbagTactics
import com.dordavex.ui.theme.CardBackOption
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppPreferencesRepositoryTest {
    @Test
    fun savedSettingsAreReadBackFromTheAppsDataStore() = runBlocking {
        val repository = AppPreferencesRepository(RuntimeEnvironment.getApplication())
        val rules = GameSettings(targetScore = 300, boardMinTeamBid = 4)
        val partner = PartnerBotSettings(enabled = true, sandbagTactics = PartnerSandbagTactics.AGGRESSIVE)
        repository.setSelectedCardBack(CardBackOption.RED_GOLD)
        repository.setDefaultGameSettings(rules)
        repository.setPartnerBotSettings(partner)

        // first() takes the flow's current value once and then stops collecting.
        val preferences = AppPreferencesRepository(RuntimeEnvironment.getApplication()).preferences.first()
        assertEquals(CardBackOption.RED_GOLD, preferences.selectedCardBack)
        assertEquals(rules, preferences.defaultGameSettings)
        assertEquals(partner, preferences.partnerBotSettings)
    }
}
