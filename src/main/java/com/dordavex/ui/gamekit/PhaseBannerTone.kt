/*
 * Visual tones that select a phase banner's header drawable and text color.
 */
package com.dordavex.ui.gamekit

enum class PhaseBannerTone {
    Info,
    Active,
    Warning,
    Danger,
    Success,
    Paused,
    GameOver,
}
