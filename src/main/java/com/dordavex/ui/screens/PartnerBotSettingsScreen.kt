/*
 * Shows North's partner-bot settings as preset chips, an on/off switch and eight segmented axis
 * controls, and gives a live sample bid and opening lead for them. The screen keeps no copy of the
 * settings. Each control builds a changed copy of the `settings` parameter and passes it to
 * `onSettingsChanged`, so the caller must feed the new value back in before anything on screen
 * changes. Its own state is the sample-hand seed and the scroll position. The preview is
 * recomputed from the seed, the settings and the difficulty. `PartnerAxisCard` wraps each axis
 * control, and `enumLabel` turns enum constant names into the segment captions.
 */
package com.dordavex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.GppBad
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Spa
import androidx.compose.material.icons.filled.Style
import androidx.compose.material.icons.filled.TrackChanges
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import com.dordavex.engine.BotDifficulty
import com.dordavex.engine.PartnerAggression
import com.dordavex.engine.PartnerBagCaution
import com.dordavex.engine.PartnerBotPresets
import com.dordavex.engine.PartnerBotPreview
import com.dordavex.engine.PartnerBotSettings
import com.dordavex.engine.PartnerNilTendency
import com.dordavex.engine.PartnerSandbagTactics
import com.dordavex.engine.PartnerSignalingIntensity
import com.dordavex.engine.PartnerSuitLeadStyle
import com.dordavex.engine.PartnerTrumpCutWillingness
import com.dordavex.ui.common.EntryCard
import com.dordavex.ui.gamekit.GameButton
import com.dordavex.ui.gamekit.GameButtonVariant
import com.dordavex.ui.gamekit.GameChipTone
import com.dordavex.ui.gamekit.GameBadge
import com.dordavex.ui.gamekit.PlayingCardView
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType
import com.dordavex.ui.gamekit.SpadesScreenBackground
import com.dordavex.ui.gamekit.SpadesScreenFrame
import java.util.Locale
import kotlin.random.Random

/**
 * Every control here replaces one field through `copy`, except the presets, which replace the
 * whole object. The opt-in is needed for `FlowRow`. `difficulty` is used only by the preview and
 * is never edited on this screen.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PartnerBotSettingsScreen(
    settings: PartnerBotSettings,
    difficulty: BotDifficulty,
    onSettingsChanged: (PartnerBotSettings) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A random seed kept across recompositions. It changes only when the "Deal Another Hand"
    // button sets a new value, and the sample hand is derived from it.
    var previewSeed by remember { mutableLongStateOf(Random.nextLong()) }
    // Keyed on the seed alone, so the same hand stays on screen while the player changes settings,
    // and bid and lead differences can be compared on identical cards.
    val previewHand = remember(previewSeed) { PartnerBotPreview.dealSampleHand(previewSeed) }
    // Recomputed whenever the hand, the settings or the difficulty changes. Choosing a preset, for
    // example, yields a new settings value, and the badges below then update for the unchanged
    // hand.
    val preview = remember(previewHand, settings, difficulty) {
        PartnerBotPreview.preview(previewHand, settings, difficulty)
    }

    SpadesScreenFrame(modifier = modifier, backgroundStyle = SpadesScreenBackground.LightBokeh) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(horizontal = DordaVexSpacing.xl),
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = DordaVexSpacing.md),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            ) {
                GameButton(
                    "Back",
                    onClick = onBack,
                    variant = GameButtonVariant.Ghost,
                    compact = true,
                    leading = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
                )
                // The weight gives the title column the width left after the Back button, so long
                // titles wrap instead of pushing the button off screen.
                Column(Modifier.weight(1f)) {
                    Text("Tune your partner", style = DordaVexType.titleLarge, color = DordaVexColors.fg1, fontWeight = FontWeight.Bold)
                    Text("North only · opponents stay on match difficulty", style = DordaVexType.bodySmall, color = DordaVexColors.fg2)
                }
            }

            // The weight gives this column the height left below the header row, so only the cards
            // scroll and the header stays in place.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(bottom = DordaVexSpacing.xxl),
                verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            ) {
                SectionLabel("Partner Personality")
                // `EntryCard` indices run from 0 to 10 in display order, one per card.
                EntryCard(0) {
                    SettingCard(
                        icon = Icons.Default.AutoAwesome,
                        iconTint = DordaVexColors.gold400,
                        title = "Personality Presets",
                        helper = "Apply a complete style in one tap, then fine-tune any axis",
                    ) {
                        FlowRow(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
                            verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
                        ) {
                            // Chips are always drawn with `active = false`, so no preset is
                            // highlighted even when the current settings equal one. A tap hands
                            // the preset's complete settings object to the caller, replacing every
                            // field, `enabled` included.
                            PartnerBotPresets.all.forEach { preset ->
                                SettingChip(preset.label, active = false) { onSettingsChanged(preset.settings) }
                            }
                        }
                    }
                }

                EntryCard(1) {
                    SettingCard(
                        icon = Icons.Default.SmartToy,
                        iconTint = DordaVexColors.made,
                        title = "Custom Partner AI",
                        helper = "Master switch for North's personal behavior settings",
                    ) {
                        // The options are true then false, shown as On and Off. Only `enabled` is
                        // changed here, so the axis values chosen below are kept while the switch
                        // is off.
                        SegmentedRow(listOf(true, false), settings.enabled, { if (it) "On" else "Off" }, { onSettingsChanged(settings.copy(enabled = it)) })
                    }
                }

                // `settings.enabled` only sets the card's opacity in `PartnerAxisCard`, and the
                // segmented row inside still receives taps. Bid and play aggression share the
                // `PartnerAggression` enum but write to separate fields.
                PartnerAxisCard(2, settings.enabled, Icons.Default.TrackChanges, "Bid Aggression", "How boldly North converts hand strength into a bid") {
                    SegmentedRow(PartnerAggression.entries, settings.bidAggression, ::enumLabel) { onSettingsChanged(settings.copy(bidAggression = it)) }
                }
                // Picking a value here copies the settings with only `playAggression` replaced, so
                // `bidAggression` keeps whatever was chosen in the card above.
                PartnerAxisCard(3, settings.enabled, Icons.Default.TrackChanges, "Play Aggression", "How strongly North presses for winners during card play") {
                    SegmentedRow(PartnerAggression.entries, settings.playAggression, ::enumLabel) { onSettingsChanged(settings.copy(playAggression = it)) }
                }
                PartnerAxisCard(4, settings.enabled, Icons.Default.Spa, "Suit-Leading Style", "Choose passive development or attacking forcing and trump leads") {
                    SegmentedRow(PartnerSuitLeadStyle.entries, settings.suitLeadStyle, ::enumLabel) { onSettingsChanged(settings.copy(suitLeadStyle = it)) }
                }
                PartnerAxisCard(5, settings.enabled, Icons.AutoMirrored.Filled.VolumeUp, "Signaling Intensity", "How much North trusts your high/low discard and lead signals") {
                    SegmentedRow(PartnerSignalingIntensity.entries, settings.signalingIntensity, ::enumLabel) { onSettingsChanged(settings.copy(signalingIntensity = it)) }
                }
                PartnerAxisCard(6, settings.enabled, Icons.Default.GppBad, "Bag Caution", "How hard North ducks extra tricks after the contract is safe") {
                    SegmentedRow(PartnerBagCaution.entries, settings.bagCaution, ::enumLabel) { onSettingsChanged(settings.copy(bagCaution = it)) }
                }
                PartnerAxisCard(7, settings.enabled, Icons.Default.Style, "Trump / Cut Willingness", "Tolerance for spending spades when a later overcut is possible") {
                    SegmentedRow(PartnerTrumpCutWillingness.entries, settings.trumpCutWillingness, ::enumLabel) { onSettingsChanged(settings.copy(trumpCutWillingness = it)) }
                }
                // Nil tendency is its own field, so it can be set independently of the two
                // aggression axes.
                PartnerAxisCard(8, settings.enabled, Icons.Default.DarkMode, "Nil-Bidding Tendency", "Separate nil appetite from ordinary bid aggression") {
                    SegmentedRow(PartnerNilTendency.entries, settings.nilTendency, ::enumLabel) { onSettingsChanged(settings.copy(nilTendency = it)) }
                }
                PartnerAxisCard(9, settings.enabled, Icons.Default.GppBad, "Sandbag Tactics", "Pressure opponents already near the ten-bag penalty") {
                    SegmentedRow(PartnerSandbagTactics.entries, settings.sandbagTactics, ::enumLabel) { onSettingsChanged(settings.copy(sandbagTactics = it)) }
                }

                // This card reads only the `preview` value computed at the top of the screen. It
                // never calls `onSettingsChanged`, so nothing here alters the settings.
                EntryCard(10) {
                    SettingCard(
                        icon = Icons.Default.CheckCircle,
                        iconTint = DordaVexColors.blue300,
                        title = "Try It",
                        helper = "A live sample using the draft settings above",
                    ) {
                        FlowRow(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.xs),
                            verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.xs),
                        ) {
                            // The chosen opening lead card is drawn as selected, which matches the
                            // "Lead" badge below. Each card is described by its id for screen readers.
                            preview.hand.forEach { card ->
                                PlayingCardView(card, Modifier.semantics { contentDescription = card.id }, selected = card == preview.openingLeadCard, backSide = false)
                            }
                        }
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md), verticalAlignment = Alignment.CenterVertically) {
                            // The Gold badge shows the bid number taken from the preview's bid
                            // evaluation.
                            GameBadge("Bid ${preview.bidEvaluation.recommendedBid}", tone = GameChipTone.Gold)
                            GameBadge("Lead ${preview.openingLeadCard.id}", tone = GameChipTone.Blue)
                        }
                        // Only the first reason is shown, and a fixed sentence stands in when the
                        // reasons list is empty.
                        Text(
                            preview.bidEvaluation.reasons.firstOrNull() ?: "Bid chosen from the sample hand.",
                            style = DordaVexType.bodySmall,
                            color = DordaVexColors.fg2,
                        )
                        // The lead explanation follows the same rule: the first reason, or the
                        // fixed text when the list is empty.
                        Text(
                            preview.openingLeadReasons.firstOrNull() ?: "Lead chosen from public hand information.",
                            style = DordaVexType.bodySmall,
                            color = DordaVexColors.fg2,
                        )
                        // A new seed re-keys `previewHand`, and the new hand in turn re-keys
                        // `preview`, so one tap updates the cards, both badges and both reason
                        // lines.
                        GameButton("Deal Another Hand", { previewSeed = Random.nextLong() }, variant = GameButtonVariant.Secondary, fullWidth = true)
                    }
                }
                Spacer(Modifier.height(DordaVexSpacing.lg))
            }
        }
    }
}

/**
 * Wraps one axis control in an indexed entry card with a shared blue icon tint and dims it when
 * `enabled` is false. The `content` lambda is passed through to `SettingCard` unchanged.
 */
@Composable
private fun PartnerAxisCard(
    index: Int,
    enabled: Boolean,
    icon: ImageVector,
    title: String,
    helper: String,
    content: @Composable () -> Unit,
) {
    EntryCard(index) {
        // Dimmed while the custom partner AI switch is off.
        Box(Modifier.fillMaxWidth().alpha(if (enabled) 1f else 0.5f)) {
            // Every axis card uses this one fixed tint, while the other cards pass their own
            // colours from `DordaVexColors`.
            SettingCard(icon, Color(0xFF4D8BE8), title, helper, content = content)
        }
    }
}

/**
 * The check is by constant name, so any enum with a `MATCH_DIFFICULTY` constant gets the caption
 * "Match". Every other name is lower-cased, split on underscores, and each word is given a leading
 * capital, so `VERY_HIGH` becomes "very_high", then "very" and "high", then "Very High".
 */
internal fun enumLabel(value: Enum<*>): String =
    if (value.name == "MATCH_DIFFICULTY") {
        "Match"
    } else {
        // `Locale.ROOT` keeps the casing the same on every device locale, for example where
        // Turkish rules would otherwise change how `I` and `i` are mapped.
        value.name.lowercase(Locale.ROOT)
            .split('_')
            .joinToString(" ") { word -> word.replaceFirstChar { it.uppercase(Locale.ROOT) } }
    }
