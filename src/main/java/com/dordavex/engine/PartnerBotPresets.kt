/*
 * Holds a fixed catalogue of five partner-bot personalities, each pairing a display label and
 * description with a PartnerBotSettings whose nine arguments are all passed explicitly, with
 * enabled set to true. Because nothing is left to the data class defaults, each preset pins
 * BALANCED or a stronger value on axes where a default PartnerBotSettings would defer to
 * MATCH_DIFFICULTY. The list is built once, when the object is first accessed, and is exposed as a
 * read-only List with By-the-Book Partner at index 0.
 */
package com.dordavex.engine

/**
 * The five labels are distinct, so a label can pick out one preset. The presets differ only in
 * their settings values. Steady Signaler differs from By-the-Book Partner in just two fields:
 * signalingIntensity EMPHATIC instead of NORMAL, and nilTendency MATCH_DIFFICULTY instead of
 * BALANCED. Trump Hawk and Steady Signaler both leave nil bidding to match difficulty, while the
 * other three fix it at BALANCED, NEVER or EAGER. Three of the five keep sandbagTactics OFF.
 */
object PartnerBotPresets {

    /** Every preset; `By-the-Book Partner` is the balanced baseline. */
    val all: List<PartnerBotPreset> = listOf(
        PartnerBotPreset(
            label = "By-the-Book Partner",
            description = "Textbook, balanced play across every axis \u2014 today's default personality, made explicit.",
            settings = PartnerBotSettings(
                enabled = true,
                bidAggression = PartnerAggression.BALANCED,
                playAggression = PartnerAggression.BALANCED,
                suitLeadStyle = PartnerSuitLeadStyle.BALANCED,
                signalingIntensity = PartnerSignalingIntensity.NORMAL,
                bagCaution = PartnerBagCaution.BALANCED,
                trumpCutWillingness = PartnerTrumpCutWillingness.BALANCED,
                nilTendency = PartnerNilTendency.BALANCED,
                sandbagTactics = PartnerSandbagTactics.OFF
            )
        ),
        PartnerBotPreset(
            label = "Cautious Veteran",
            description = "Bids safe, avoids bags, rarely trumps speculatively, and signals clearly.",
            settings = PartnerBotSettings(
                enabled = true,
                bidAggression = PartnerAggression.CONSERVATIVE,
                playAggression = PartnerAggression.CONSERVATIVE,
                suitLeadStyle = PartnerSuitLeadStyle.PASSIVE,
                signalingIntensity = PartnerSignalingIntensity.EMPHATIC,
                bagCaution = PartnerBagCaution.HIGH,
                trumpCutWillingness = PartnerTrumpCutWillingness.CONSERVATIVE,
                nilTendency = PartnerNilTendency.NEVER,
                sandbagTactics = PartnerSandbagTactics.OFF
            )
        ),
        PartnerBotPreset(
            label = "Riverboat Gambler",
            description = "Bids big, leads into fights, takes nil chances, and isn't afraid of bags.",
            settings = PartnerBotSettings(
                enabled = true,
                bidAggression = PartnerAggression.AGGRESSIVE,
                playAggression = PartnerAggression.AGGRESSIVE,
                suitLeadStyle = PartnerSuitLeadStyle.ATTACKING,
                signalingIntensity = PartnerSignalingIntensity.NORMAL,
                bagCaution = PartnerBagCaution.LOW,
                trumpCutWillingness = PartnerTrumpCutWillingness.AGGRESSIVE,
                nilTendency = PartnerNilTendency.EAGER,
                sandbagTactics = PartnerSandbagTactics.AGGRESSIVE
            )
        ),
        PartnerBotPreset(
            label = "Trump Hawk",
            description = "Draws trump early and cuts aggressively, while keeping bids and bags steadier.",
            settings = PartnerBotSettings(
                enabled = true,
                bidAggression = PartnerAggression.BALANCED,
                playAggression = PartnerAggression.BALANCED,
                suitLeadStyle = PartnerSuitLeadStyle.ATTACKING,
                signalingIntensity = PartnerSignalingIntensity.NORMAL,
                bagCaution = PartnerBagCaution.BALANCED,
                trumpCutWillingness = PartnerTrumpCutWillingness.AGGRESSIVE,
                nilTendency = PartnerNilTendency.MATCH_DIFFICULTY,
                sandbagTactics = PartnerSandbagTactics.OPPORTUNISTIC
            )
        ),
        PartnerBotPreset(
            label = "Steady Signaler",
            description = "Leans hard on reading and sending signals, with balanced choices elsewhere.",
            settings = PartnerBotSettings(
                enabled = true,
                bidAggression = PartnerAggression.BALANCED,
                playAggression = PartnerAggression.BALANCED,
                suitLeadStyle = PartnerSuitLeadStyle.BALANCED,
                signalingIntensity = PartnerSignalingIntensity.EMPHATIC,
                bagCaution = PartnerBagCaution.BALANCED,
                trumpCutWillingness = PartnerTrumpCutWillingness.BALANCED,
                nilTendency = PartnerNilTendency.MATCH_DIFFICULTY,
                sandbagTactics = PartnerSandbagTactics.OFF
            )
        )
    )
}
