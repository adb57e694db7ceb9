/*
 * Lists six menu screens, from SPLASH through ONLINE and MARKETPLACE.
 */
package com.dordavex.viewmodel

enum class MenuScreen { SPLASH, GAME_MODE, SETUP, PARTNER_BOT_SETTINGS, ONLINE, MARKETPLACE }
