/*
 * Lists the five tones that chips and badges use to pick backgrounds and colours.
 */
package com.dordavex.ui.gamekit

enum class GameChipTone {
    Neutral,
    Blue,
    Gold,
    Green,
    Red
}
