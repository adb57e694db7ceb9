/*
 * Renders the pre-match setup screen as a stateless composable. Every value arrives as a parameter
 * and every change leaves through a callback, so a chip only moves once the caller passes the new
 * value back in. A fixed header and a fixed Start button sit above and below one scrolling column
 * of setting cards, and the wager confirm dialog is composed last in the same frame. House rules
 * are edited by copying selectedSettings with one field changed and handing the whole object to
 * onSettingsChange. WagerRules supplies the stake presets, the cap and the profit.
 */
package com.dordavex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Paid
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dordavex.engine.BotDifficulty
import com.dordavex.engine.GameSettings
import com.dordavex.engine.NilBonusMode
import com.dordavex.engine.SetStreakAutoLoseThreshold
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType
import com.dordavex.ui.gamekit.GameButton
import com.dordavex.ui.gamekit.GameButtonVariant
import com.dordavex.ui.gamekit.PointsTrackerBadge
import com.dordavex.ui.gamekit.SpadesScreenBackground
import com.dordavex.ui.gamekit.SpadesScreenFrame
import com.dordavex.ui.gamekit.WagerConfirmDialog
import com.dordavex.ui.theme.CardBackOption
import com.dordavex.ui.theme.SpadesThemeOption
import com.dordavex.viewmodel.PlayClockDuration
import com.dordavex.viewmodel.TrickCloseSpeed
import com.dordavex.wallet.WagerRules

/**
 * Tapping Start only calls onStartGame; whether the wager dialog then appears is up to the caller,
 * which sets showWagerConfirm and later receives onConfirmWager or onDismissWagerConfirm.
 */
@Composable
fun GameSetupScreen(
    pointsBalance: Int,
    selectedTheme: SpadesThemeOption,
    selectedCardBack: CardBackOption,
    trickCloseSpeed: TrickCloseSpeed,
    confirmPlayEnabled: Boolean,
    playClockEnabled: Boolean,
    playClockSeconds: PlayClockDuration,
    soundEffectsEnabled: Boolean,
    themeMusicEnabled: Boolean,
    visualEffectsEnabled: Boolean,
    selectedSettings: GameSettings,
    selectedDifficulty: BotDifficulty,
    selectedWager: Int,
    showWagerConfirm: Boolean,
    onSelectTheme: (SpadesThemeOption) -> Unit,
    onSelectCardBack: (CardBackOption) -> Unit,
    onSelectTrickCloseSpeed: (TrickCloseSpeed) -> Unit,
    onToggleConfirmPlay: (Boolean) -> Unit,
    onTogglePlayClock: (Boolean) -> Unit,
    onSelectPlayClockDuration: (PlayClockDuration) -> Unit,
    onToggleSoundEffects: (Boolean) -> Unit,
    onToggleThemeMusic: (Boolean) -> Unit,
    onToggleVisualEffects: (Boolean) -> Unit,
    onSettingsChange: (GameSettings) -> Unit,
    onSelectDifficulty: (BotDifficulty) -> Unit,
    onSelectWager: (Int) -> Unit,
    onOpenPartnerBotSettings: () -> Unit,
    onDismissWagerConfirm: () -> Unit,
    onBack: () -> Unit,
    onConfirmWager: () -> Unit,
    onOpenMarketplace: () -> Unit,
    onStartGame: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Profit shown on the card and in the confirm dialog, for the stake and difficulty chosen now.
    val profit = WagerRules.profitFor(selectedWager, selectedDifficulty)

    // The frame holds two children: the page column and, composed after it, the wager dialog.
    SpadesScreenFrame(modifier = modifier, backgroundStyle = SpadesScreenBackground.LightBokeh) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(horizontal = DordaVexSpacing.xl),
        ) {
            // The header sits outside the scrolling column, so it stays in place while the cards
            // scroll.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = DordaVexSpacing.md),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            ) {
                // The icon has no content description because the button's label already names it.
                GameButton(
                    "Back",
                    onClick = onBack,
                    variant = GameButtonVariant.Ghost,
                    compact = true,
                    leading = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, modifier = Modifier.size(24.dp), tint = DordaVexColors.fg1) },
                )
                // Weight 1 gives the titles all the width the back button leaves over.
                Column(Modifier.weight(1f)) {
                    Text("Game Setup", style = DordaVexType.titleLarge, color = DordaVexColors.fg1, fontWeight = FontWeight.Bold)
                    Text("You sit South · North is your partner", style = DordaVexType.bodySmall, color = DordaVexColors.fg2)
                }
            }

            // Only the settings scroll; the header and the Start button stay in place.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(bottom = DordaVexSpacing.lg),
                verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            ) {
                SectionLabel("Match")
                SettingCard(
                    icon = Icons.Default.SmartToy,
                    iconTint = DordaVexColors.made,
                    title = "Bot Difficulty",
                    helper = "How well the bots play; harder bots allow bigger wagers",
                ) {
                    // Changing difficulty also changes the wager cap, the offered presets and the
                    // profit in the next card, since all three are read from selectedDifficulty.
                    SegmentedRow(BotDifficulty.entries, selectedDifficulty, ::enumLabel, onSelectDifficulty)
                    // Opens the partner bot screen through the caller; this screen keeps no state
                    // of its own for it.
                    GameButton("Partner Bot Settings", onOpenPartnerBotSettings, variant = GameButtonVariant.Secondary, fullWidth = true, compact = true)
                }
                // The helper text is rebuilt from the current difficulty, so the cap it names
                // follows each difficulty change.
                SettingCard(
                    icon = Icons.Default.Paid,
                    iconTint = DordaVexColors.gold400,
                    title = "Wager",
                    helper = "Stake points on the match, up to ${WagerRules.capFor(selectedDifficulty)} at this difficulty",
                ) {
                    // Only the stakes the balance and difficulty allow are offered; 0 is always there.
                    SegmentedRow(
                        WagerRules.availablePresets(selectedDifficulty, pointsBalance),
                        selectedWager,
                        { if (it == 0) "None" else "$it" },
                        onSelectWager,
                    )
                    // The profit used here is the same value passed to the confirm dialog, so both
                    // show the same figure.
                    Text(
                        if (selectedWager > 0) "A win returns the stake plus $profit profit" else "Play for points only, nothing at stake",
                        style = DordaVexType.bodySmall,
                        color = DordaVexColors.fg2,
                    )
                    // The balance opens the Marketplace, as on the mode screen.
                    PointsTrackerBadge(points = pointsBalance, onClick = onOpenMarketplace)
                }

                // The Rules card edits only GameSettings; each row sends a full copy of the
                // settings through onSettingsChange.
                SectionLabel("Rules")
                SettingCard(
                    icon = Icons.Default.Gavel,
                    iconTint = DordaVexColors.blue300,
                    title = "House Rules",
                    helper = "Scoring and bidding for this match",
                ) {
                    // Each row copies s with one field replaced, so the other rules pass through
                    // unchanged.
                    val s = selectedSettings
                    // Tapping 500 sends s.copy(targetScore = 500). If the current target is not
                    // 300, 500 or 700, no chip shows as active.
                    LabeledRow("Target score", listOf(300, 500, 700), s.targetScore, { "$it" }) { onSettingsChange(s.copy(targetScore = it)) }
                    // The null entry is labelled Off, and choosing it sets boardMinTeamBid to
                    // null.
                    LabeledRow("Board minimum", listOf(null, 4, 5), s.boardMinTeamBid, { it?.toString() ?: "Off" }) { onSettingsChange(s.copy(boardMinTeamBid = it)) }
                    LabeledRow("Nil bids", onOff, s.nilEnabled, ::onOffLabel) { onSettingsChange(s.copy(nilEnabled = it)) }
                    // Every entry other than OFF gets the same label, ±100.
                    LabeledRow("Nil bonus", NilBonusMode.entries, s.nilBonusMode, { if (it == NilBonusMode.OFF) "Off" else "±100" }) { onSettingsChange(s.copy(nilBonusMode = it)) }
                    LabeledRow("Bag penalty", onOff, s.bagPenaltyEnabled, ::onOffLabel) { onSettingsChange(s.copy(bagPenaltyEnabled = it)) }
                    LabeledRow("Lead spades anytime", onOff, s.spadesCanLeadAnytime, ::onOffLabel) { onSettingsChange(s.copy(spadesCanLeadAnytime = it)) }
                    // 100 is labelled "+100" and 0 is labelled "Off", so choosing Off stores a
                    // bonus of 0 points.
                    LabeledRow("Boston bonus", listOf(100, 0), s.bostonBonusPoints, { if (it == 0) "Off" else "+$it" }) { onSettingsChange(s.copy(bostonBonusPoints = it)) }
                    // Each threshold is labelled with its consecutiveSets count, and an entry with
                    // a null count reads Off.
                    LabeledRow("Lose after sets in a row", SetStreakAutoLoseThreshold.entries, s.setStreakAutoLoseThreshold, { it.consecutiveSets?.toString() ?: "Off" }) { onSettingsChange(s.copy(setStreakAutoLoseThreshold = it)) }
                    LabeledRow("Momentum", onOff, s.momentumEnabled, ::onOffLabel) { onSettingsChange(s.copy(momentumEnabled = it)) }
                }

                // From here on the cards set table and presentation preferences through their own
                // callbacks, not through GameSettings.
                SectionLabel("Table")
                SettingCard(
                    icon = Icons.Default.Palette,
                    iconTint = DordaVexColors.gold400,
                    title = "Look",
                    helper = "Theme and card back",
                ) {
                    // The theme and card-back chips show every enum entry, labelled with its
                    // displayName.
                    SegmentedRow(SpadesThemeOption.entries, selectedTheme, { it.displayName }, onSelectTheme)
                    SegmentedRow(CardBackOption.entries, selectedCardBack, { it.displayName }, onSelectCardBack)
                }
                SettingCard(
                    icon = Icons.Default.Speed,
                    iconTint = DordaVexColors.blue300,
                    title = "Pace",
                    helper = "How you play your cards",
                ) {
                    // These rows pass the screen-level callbacks straight through, so a tap
                    // reports the entry as it is.
                    LabeledRow("Trick close speed", TrickCloseSpeed.entries, trickCloseSpeed, { it.displayName }, onSelectTrickCloseSpeed)
                    LabeledRow("Confirm each play", onOff, confirmPlayEnabled, ::onOffLabel, onToggleConfirmPlay)
                    LabeledRow("Play clock", onOff, playClockEnabled, ::onOffLabel, onTogglePlayClock)
                    // The durations matter only while the clock is on.
                    if (playClockEnabled) {
                        // This row has no label. Turning the clock off hides it, but this screen
                        // leaves playClockSeconds as it was.
                        SegmentedRow(PlayClockDuration.entries, playClockSeconds, { it.displayName }, onSelectPlayClockDuration)
                    }
                }
                SettingCard(
                    icon = Icons.AutoMirrored.Filled.VolumeUp,
                    iconTint = DordaVexColors.made,
                    title = "Sound & Effects",
                    helper = "What you hear and see at the table",
                ) {
                    // Each toggle row offers On then Off and reports the chosen Boolean to its own
                    // callback.
                    LabeledRow("Sound effects", onOff, soundEffectsEnabled, ::onOffLabel, onToggleSoundEffects)
                    LabeledRow("Theme music", onOff, themeMusicEnabled, ::onOffLabel, onToggleThemeMusic)
                    LabeledRow("Visual effects", onOff, visualEffectsEnabled, ::onOffLabel, onToggleVisualEffects)
                }
            }

            // The button sits outside the scrolling column, so it stays visible. With a stake of
            // 50, for example, it reads "Start · wager 50".
            GameButton(
                label = if (selectedWager > 0) "Start · wager $selectedWager" else "Start Game",
                onClick = onStartGame,
                modifier = Modifier.padding(vertical = DordaVexSpacing.md),
                variant = GameButtonVariant.Primary,
                fullWidth = true,
                leading = { Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null, modifier = Modifier.size(24.dp), tint = Color.White) },
            )
        }

        // A wagered start asks first; the view model shows this until it is confirmed or cancelled.
        WagerConfirmDialog(
            visible = showWagerConfirm,
            stake = selectedWager,
            potentialProfit = profit,
            onConfirm = onConfirmWager,
            onCancel = onDismissWagerConfirm,
        )
    }
}

/**
 * True comes first, so every toggle row shows On before Off.
 */
private val onOff = listOf(true, false)

/**
 * Gives the chip text for the shared on/off rows.
 */
private fun onOffLabel(value: Boolean): String = if (value) "On" else "Off"

/**
 * A small caption above a SegmentedRow; the chip logic and selection rules are SegmentedRow's.
 */
@Composable
private fun <T> LabeledRow(
    label: String,
    entries: List<T>,
    selected: T,
    entryLabel: (T) -> String,
    onSelect: (T) -> Unit,
) {
    // A traversal group, so the label is read with its own chips.
    Column(Modifier.semantics { isTraversalGroup = true }, verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.xs)) {
        // The caption comes first inside the traversal group, so it is reached before its chips.
        Text(label, style = DordaVexType.labelSmall, color = DordaVexColors.fg2)
        // The selection and its callback go through unchanged.
        SegmentedRow(entries, selected, entryLabel, onSelect)
    }
}
