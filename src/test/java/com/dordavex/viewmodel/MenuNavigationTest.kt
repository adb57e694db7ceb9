/*
 * Walks GameViewModel's menu navigation with no screen: from the splash to game mode, then into
 * the marketplace, online and setup, and back out of each one. Partner bot settings sit under
 * setup, so their back step returns to setup, and setup's back step returns to game mode.
 */
package com.dordavex.viewmodel

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuNavigationTest {
    @Test
    fun splashLeadsToEachMenuAndBack() {
        val vm = GameViewModel(null, null)
        fun screen() = vm.uiState.value.menuScreen
        assertEquals(MenuScreen.SPLASH, screen())
        vm.onSplashComplete()
        assertEquals(MenuScreen.GAME_MODE, screen())
        vm.onMarketplaceSelected()
        assertEquals(MenuScreen.MARKETPLACE, screen())
        vm.onMarketplaceBack()
        assertEquals(MenuScreen.GAME_MODE, screen())
        vm.onOnlineModeSelected()
        assertEquals(MenuScreen.ONLINE, screen())
        vm.onOnlineBack()
        assertEquals(MenuScreen.GAME_MODE, screen())
        vm.onGameModeSelected()
        assertEquals(MenuScreen.SETUP, screen())
        vm.onPartnerBotSettingsSelected()
        assertEquals(MenuScreen.PARTNER_BOT_SETTINGS, screen())
        vm.onPartnerBotSettingsBack()
        assertEquals(MenuScreen.SETUP, screen())
        vm.onSetupBack()
        assertEquals(MenuScreen.GAME_MODE, screen())
    }
}
