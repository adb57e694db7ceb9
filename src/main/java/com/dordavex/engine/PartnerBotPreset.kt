package com.dordavex.engine

/**
 * A named partner-bot personality: a label and a plain-English description of the style,
 * mapped onto the [PartnerBotSettings] it applies.
 */
data class PartnerBotPreset(
    val label: String,
    val description: String,
    val settings: PartnerBotSettings
)
