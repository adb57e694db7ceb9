/*
 * Checks that settings chosen through GameViewModel's setters are stored through
 * AppPreferencesRepository and come back in a second view model built over the same application.
 * Each check waits with awaitState rather than reading the state once. The second test covers a
 * house-rules change made while the board minimum is off.
 */
package com.dordavex.viewmodel

import com.dordavex.engine.BotDifficulty
import com.dordavex.engine.GameSettings
import com.dordavex.engine.PartnerAggression
import com.dordavex.engine.PartnerBotSettings
import com.dordavex.persistence.AppPreferencesRepository
import com.dordavex.ui.theme.CardBackOption
import com.dordavex.ui.theme.SpadesThemeOption
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsPersistenceTest {
    /**
     * Each call builds a new repository and view model over the same application, so a second one
     * can match only by reading what the first stored.
     */
    private fun viewModel() = GameViewModel(AppPreferencesRepository(RuntimeEnvironment.getApplication()), null)

    @Test
    fun settingsAreKeptInDataStoreAndRestoredByANewViewModel() {
        val vm = viewModel()
        vm.selectTheme(SpadesThemeOption.CASINO_CLASSIC)
        vm.selectCardBack(CardBackOption.RED_GOLD)
        vm.selectTrickCloseSpeed(TrickCloseSpeed.FAST)
        vm.selectConfirmPlayEnabled(true)
        vm.selectPlayClockEnabled(false)
        vm.selectPlayClockDuration(PlayClockDuration.THIRTY)
        vm.selectSoundEffectsEnabled(false)
        vm.selectThemeMusicEnabled(false)
        vm.selectVisualEffectsEnabled(false)
        vm.selectReducedMotion(true)
        vm.updatePlayerDisplayName("Ada")
        vm.updatePendingSettings(GameSettings(targetScore = 300, nilEnabled = false, boardMinTeamBid = 4))
        vm.updateBotDifficulty(BotDifficulty.HARD)
        vm.updatePartnerBotSettings(PartnerBotSettings(enabled = true, bidAggression = PartnerAggression.AGGRESSIVE))
        // The settings are compared as one list, so losing any single setting fails the check.
        fun GameUiState.settings() = listOf(
            themeOption, selectedCardBack, trickCloseSpeed, confirmPlayEnabled, playClockEnabled,
            playClockDuration, soundEffectsEnabled, themeMusicEnabled, visualEffectsEnabled, reducedMotion,
            playerDisplayName, pendingSettings, botDifficulty, partnerBotSettings,
        )
        val chosen = vm.uiState.value.settings()
        // The first view model must hold the values it was given before a new one is built.
        vm.awaitState { it.settings() == chosen }

        // The new view model starts from storage alone.
        viewModel().awaitState { it.settings() == chosen }
    }

    @Test
    fun houseRulesChangedWithBoardMinimumOffAreKept() {
        val vm = viewModel()
        // The second change finds no board minimum in the store, whatever the first found.
        vm.updatePendingSettings(GameSettings(targetScore = 700))
        // The second update turns the bag penalty off and keeps the 700 target, and both must
        // survive.
        vm.updatePendingSettings(GameSettings(targetScore = 700, bagPenaltyEnabled = false))
        val chosen = vm.uiState.value.pendingSettings
        vm.awaitState { it.pendingSettings == chosen }
        viewModel().awaitState { it.pendingSettings == chosen }
    }
}
