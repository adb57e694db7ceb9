/*
 * Declares the typed DataStore Preferences keys for audio, visual, partner bot, player profile,
 * board rule and table feel settings, each pairing a stored name with the value type read and
 * written under it.
 */
package com.dordavex.persistence

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * DataStore matches keys by their name string, so each name here has to stay unique, and renaming
 * one leaves values saved under the old name unread.
 */
object PreferencesKeys {
    val soundEffectsEnabled = booleanPreferencesKey("sound_effects_enabled")
    val themeMusicEnabled = booleanPreferencesKey("theme_music_enabled")
    val visualEffectsEnabled = booleanPreferencesKey("visual_effects_enabled")
    val reducedMotion = booleanPreferencesKey("reduced_motion")

    val selectedTheme = stringPreferencesKey("selected_theme")
    val selectedCardBack = stringPreferencesKey("selected_card_back")
    val defaultBotDifficulty = stringPreferencesKey("default_bot_difficulty")

    val partnerBotEnabled = booleanPreferencesKey("partner_bot_enabled")
    /**
     * A key with no stored value reads as null, so each partner bot setting needs a fallback
     * wherever it is read.
     */
    val partnerBotBidAggression = stringPreferencesKey("partner_bot_bid_aggression")
    val partnerBotPlayAggression = stringPreferencesKey("partner_bot_play_aggression")
    val partnerBotSuitLeadStyle = stringPreferencesKey("partner_bot_suit_lead_style")
    val partnerBotSignalingIntensity = stringPreferencesKey("partner_bot_signaling_intensity")
    val partnerBotBagCaution = stringPreferencesKey("partner_bot_bag_caution")
    val partnerBotTrumpCutWillingness = stringPreferencesKey("partner_bot_trump_cut_willingness")
    val partnerBotNilTendency = stringPreferencesKey("partner_bot_nil_tendency")
    val partnerBotSandbagTactics = stringPreferencesKey("partner_bot_sandbag_tactics")

    val playerDisplayName = stringPreferencesKey("player_display_name")
    val selectedAvatarId = stringPreferencesKey("selected_avatar_id")

    // Board configuration
    val targetScore = intPreferencesKey("target_score")
    val nilEnabled = booleanPreferencesKey("nil_enabled")
    val bagPenaltyEnabled = booleanPreferencesKey("bag_penalty_enabled")
    val spadesCanLeadAnytime = booleanPreferencesKey("spades_can_lead_anytime")
    val boardMinTeamBid = intPreferencesKey("board_min_team_bid")
    val nilBonusMode = stringPreferencesKey("nil_bonus_mode")
    val bostonBonusPoints = intPreferencesKey("boston_bonus_points")
    /**
     * Although this holds a threshold, it is stored as a string rather than through
     * intPreferencesKey as targetScore is.
     */
    val setStreakAutoLoseThreshold = stringPreferencesKey("set_streak_auto_lose_threshold")

    // Table feel
    val trickCloseSpeed = stringPreferencesKey("trick_close_speed")
    val confirmPlayEnabled = booleanPreferencesKey("confirm_play_enabled")
    val momentumEnabled = booleanPreferencesKey("momentum_enabled")
    val playClockEnabled = booleanPreferencesKey("play_clock_enabled")
    /**
     * The duration is kept apart from playClockEnabled, so a chosen duration stays stored while
     * the clock is switched off.
     */
    val playClockDuration = stringPreferencesKey("play_clock_duration")
}
