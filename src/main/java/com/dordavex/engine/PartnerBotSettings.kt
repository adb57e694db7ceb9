package com.dordavex.engine

/**
 * One local seat's partner-bot personality tuning. Most fields default to deferring to the
 * match difficulty.
 *
 * [enabled] defaults to `false`, so a local seat stays a normal human seat unless the
 * partner bot is switched on for it.
 */
data class PartnerBotSettings(
    val enabled: Boolean = false,
    val bidAggression: PartnerAggression = PartnerAggression.MATCH_DIFFICULTY,
    val playAggression: PartnerAggression = PartnerAggression.MATCH_DIFFICULTY,
    val suitLeadStyle: PartnerSuitLeadStyle = PartnerSuitLeadStyle.BALANCED,
    val signalingIntensity: PartnerSignalingIntensity = PartnerSignalingIntensity.NORMAL,
    val bagCaution: PartnerBagCaution = PartnerBagCaution.MATCH_DIFFICULTY,
    val trumpCutWillingness: PartnerTrumpCutWillingness = PartnerTrumpCutWillingness.MATCH_DIFFICULTY,
    val nilTendency: PartnerNilTendency = PartnerNilTendency.MATCH_DIFFICULTY,
    val sandbagTactics: PartnerSandbagTactics = PartnerSandbagTactics.OFF
)
