/*
 * Renders the app's menu screens under Robolectric at 400x800 dp, with a real GameViewModel behind
 * them, and drives them by tapping. Menus picks the screen from the view model's menuScreen and
 * binds its callbacks, so each tap that changes menuScreen recomposes into the next screen. The
 * online lobby and the local table show only placeholder texts, which the tests look for.
 * viewModelWithPoints signs in a fresh user and writes that user's wallet before the view model
 * exists. The finder helpers tell apart nodes that share a text, either by their row label or by
 * how close they sit to a catalog line.
 */
package com.dordavex.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.unit.dp
import com.dordavex.engine.BotDifficulty
import com.dordavex.engine.GameSettings
import com.dordavex.engine.NilBonusMode
import com.dordavex.engine.PartnerBotPresets
import com.dordavex.engine.PartnerBotPreview
import com.dordavex.engine.PartnerNilTendency
import com.dordavex.engine.SetStreakAutoLoseThreshold
import com.dordavex.engine.SpadesEngine
import com.dordavex.ui.screens.GameModeScreen
import com.dordavex.ui.screens.GameSetupScreen
import com.dordavex.ui.screens.MarketplaceScreen
import com.dordavex.ui.screens.PartnerBotSettingsScreen
import com.dordavex.ui.screens.SplashScreen
import com.dordavex.viewmodel.GameViewModel
import com.dordavex.viewmodel.MenuScreen
import com.dordavex.wallet.WalletRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs

/** The menu screens, fed by the real GameViewModel with the callbacks MainActivity binds. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class MenuScreensTest {
    /**
     * JUnit runs a rule with a lower order outside one with a higher order, so this rule is in
     * place around the compose rule below.
     */
    @get:Rule(order = 0)
    val hostActivity = HostActivityRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /** A view model whose wallet, on the Firebase stand-ins, holds [points] for a new user. */
    private fun viewModelWithPoints(points: Int): GameViewModel {
        // A random uid gives each call its own wallet document, so points written by an earlier
        // test are not read here.
        val uid = "menus-${UUID.randomUUID()}"
        FirebaseAuth.getInstance().currentUser = FirebaseUser(uid)
        // The sign-in and the wallet write come before the constructor, so the wallet the view
        // model shows already holds the points, as the "120 PTS" and "200 PTS" checks expect.
        FirebaseFirestore.getInstance().collection("wallets").document(uid).set(mapOf("points" to points))
        return GameViewModel(null, WalletRepository())
    }

    /**
     * Each test calls this once, after it has moved the view model to the screen the test starts
     * on.
     */
    private fun show(vm: GameViewModel) = compose.setContent { Menus(vm) }

    @Composable
    private fun Menus(vm: GameViewModel) {
        // collectAsState recomposes on each uiState change, so a callback that sets menuScreen
        // swaps the screen shown with no other wiring.
        val ui by vm.uiState.collectAsState()
        when (ui.menuScreen) {
            MenuScreen.SPLASH -> SplashScreen(onComplete = vm::onSplashComplete)
            MenuScreen.GAME_MODE -> GameModeScreen(ui.wallet.points, vm::onGameModeSelected, vm::onOnlineModeSelected, vm::onMarketplaceSelected)
            MenuScreen.SETUP -> GameSetupScreen(
                ui.wallet.points, ui.themeOption, ui.selectedCardBack, ui.trickCloseSpeed, ui.confirmPlayEnabled,
                ui.playClockEnabled, ui.playClockDuration, ui.soundEffectsEnabled, ui.themeMusicEnabled,
                ui.visualEffectsEnabled, ui.pendingSettings, ui.botDifficulty, ui.wagerAmount, ui.showWagerConfirm,
                vm::selectTheme, vm::selectCardBack, vm::selectTrickCloseSpeed, vm::selectConfirmPlayEnabled,
                vm::selectPlayClockEnabled, vm::selectPlayClockDuration, vm::selectSoundEffectsEnabled,
                vm::selectThemeMusicEnabled, vm::selectVisualEffectsEnabled, vm::updatePendingSettings,
                vm::updateBotDifficulty, vm::updateWagerAmount, vm::onPartnerBotSettingsSelected,
                vm::cancelWagerConfirmation, vm::onSetupBack, vm::confirmWagerAndBeginGame,
                vm::onMarketplaceSelected, vm::beginGame,
            )
            MenuScreen.PARTNER_BOT_SETTINGS -> PartnerBotSettingsScreen(ui.partnerBotSettings, ui.botDifficulty, vm::updatePartnerBotSettings, vm::onPartnerBotSettingsBack)
            MenuScreen.MARKETPLACE -> MarketplaceScreen(ui.wallet, ui.selectedAvatarId, ui.toastMessage, vm::purchaseItem, vm::selectAvatar, vm::equipAnimationSkin, vm::onMarketplaceBack)
            // Placeholder text; finding it shows the view model moved to the online lobby.
            MenuScreen.ONLINE -> Text("Online lobby")
            // A null menuScreen means no menu is shown, which the wager flow reaches once the game
            // begins.
            null -> Text("Local table")
        }
    }

    /**
     * onNodeWithText fails unless exactly one node has the text, so tap only suits labels that
     * appear once.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    private fun scrollAndTap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** The chip [text] of the setting row labelled [row]. */
    private fun chip(row: String, text: String) = compose.onNode(hasText(text) and hasAnySibling(hasText(row)))

    /** The button [label] nearest to the line of the catalog item [item]. */
    private fun buttonOf(item: String, label: String): SemanticsNodeInteraction {
        // The item is scrolled into view first so its bounds match the buttons' current positions;
        // an item centred at y=300 with BUY buttons at 120, 310 and 500 picks the one at 310.
        val line = compose.onNodeWithText(item).performScrollTo().fetchSemanticsNode().boundsInRoot.center.y
        val buttons = compose.onAllNodesWithText(label)
        val nodes = buttons.fetchSemanticsNodes()
        // minBy throws if no button has the label.
        return buttons[nodes.indices.minBy { abs(nodes[it].boundsInRoot.center.y - line) }]
    }

    @Test
    fun splashMovesOnWhenTapped() {
        // Both dependencies are null, so there are no stored preferences and no wallet.
        show(GameViewModel(null, null))
        // Any tap on the splash completes it before its own timer runs out.
        compose.onRoot().performClick()
        compose.onNodeWithText("Choose your table").assertExists()
    }

    @Test
    fun splashMovesOnByItself() {
        show(GameViewModel(null, null))
        // 3.1 s on the compose clock is enough for the splash to complete with no tap.
        compose.mainClock.advanceTimeBy(3_100)
        compose.onNodeWithText("Choose your table").assertExists()
    }

    @Test
    fun gameModeShowsThePointsAndOpensSetupOnlineAndTheMarketplace() {
        val vm = viewModelWithPoints(120)
        vm.onSplashComplete()
        show(vm)
        // the vs Bots card's Play button leaves its title room
        compose.onNodeWithText("vs Bots", useUnmergedTree = true).assertWidthIsAtLeast(1.dp)
        tap("PLAY")
        compose.onNodeWithText("Game Setup").assertExists()
        // Back steps go through the view model directly; the collected state brings the screen
        // back to game mode.
        vm.onSetupBack()
        tap("vs Friends")
        compose.onNodeWithText("Online lobby").assertExists()
        vm.onOnlineBack()
        // The points badge opens the marketplace, and its text shows the 120 seeded points.
        tap("120 PTS")
        compose.onNodeWithText("Make the table yours").assertExists()
    }

    @Test
    fun setupChangesEachSettingAsksToConfirmTheWagerAndStarts() {
        val vm = viewModelWithPoints(100)
        vm.onSplashComplete()
        vm.onGameModeSelected()
        show(vm)
        // Each choice: the chip of a labelled row, or a chip whose text is found once on the screen.
        listOf(
            null to "HARD", null to "CASINO CLASSIC", null to "RED GOLD", "Trick close speed" to "FAST",
            "Confirm each play" to "ON", null to "30S", "Sound effects" to "OFF", "Theme music" to "OFF",
            "Visual effects" to "OFF", "Target score" to "700", "Board minimum" to "4", "Nil bids" to "OFF",
            "Nil bonus" to "OFF", "Bag penalty" to "OFF", "Lead spades anytime" to "OFF", "Boston bonus" to "OFF",
            "Lose after sets in a row" to "2", "Momentum" to "ON",
        ).forEach { (row, text) ->
            val choice = if (row != null) chip(row, text) else compose.onNodeWithText(text)
            // Scrolling first reaches rows below the fold, and checking selection right after each
            // tap names the chip that failed to toggle.
            choice.performScrollTo().performClick()
            choice.assertIsSelected()
        }
        // Turning the play clock off removes the duration chips, so the 30S chosen above
        // disappears.
        chip("Play clock", "OFF").performScrollTo().performClick()
        compose.onNodeWithText("30S").assertDoesNotExist()
        // The view model must agree with the screen: HARD difficulty and house rules equal to
        // those the chips set.
        val ui = vm.uiState.value
        assertEquals(BotDifficulty.HARD, ui.botDifficulty)
        assertEquals(
            GameSettings(700, false, false, false, 4, NilBonusMode.OFF, 0, SetStreakAutoLoseThreshold.TWO, true),
            ui.pendingSettings,
        )

        // Picks the 50-point wager, which the start button then names.
        scrollAndTap("50")
        tap("START · WAGER 50")
        compose.onNodeWithText("CONFIRM WAGER?").assertExists()
        compose.onNodeWithText("Stake 50 points", substring = true).assertExists()
        // Placing the wager begins the game and clears menuScreen, hence the local-table
        // placeholder.
        tap("PLACE WAGER")
        compose.onNodeWithText("Local table").assertExists()
        assertEquals(50, vm.uiState.value.activeWagerAmount)
    }

    @Test
    fun partnerBotSettingsApplyAPresetChangeABehaviourAndThePreviewFollows() {
        val vm = GameViewModel(null, null)
        vm.onSplashComplete()
        vm.onGameModeSelected()
        show(vm)
        scrollAndTap("PARTNER BOT SETTINGS")
        // first() throws if no preset has this label; the chip shows the label in upper case.
        val gambler = PartnerBotPresets.all.first { it.label == "Riverboat Gambler" }
        scrollAndTap(gambler.label.uppercase())
        // NEVER overrides the preset's nil tendency, so the expected settings are the preset with
        // only that field changed.
        scrollAndTap("NEVER")
        compose.onNodeWithText("NEVER").assertIsSelected()
        val settings = gambler.settings.copy(nilTendency = PartnerNilTendency.NEVER)
        assertEquals(settings, vm.uiState.value.partnerBotSettings)

        // The sample hand is random: read it off the screen and ask the engine what North does with it.
        val deck = SpadesEngine.shuffleDeck(0)
        // Every node with a content description is taken as a hand card; single() needs one
        // description per node, and first() fails on an id outside the deck.
        val hand = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ContentDescription)).fetchSemanticsNodes()
            .map { node -> deck.first { it.id == node.config[SemanticsProperties.ContentDescription].single() } }
        // Runs the same preview with the same settings and difficulty, so the BID and LEAD texts
        // must equal its recommended bid and opening lead.
        val preview = PartnerBotPreview.preview(hand, settings, vm.uiState.value.botDifficulty)
        compose.onNodeWithText("BID ${preview.bidEvaluation.recommendedBid}").performScrollTo().assertExists()
        compose.onNodeWithText("LEAD ${preview.openingLeadCard.id}").assertExists()

        // BACK leaves the partner settings for the setup screen.
        tap("BACK")
        compose.onNodeWithText("Game Setup").assertExists()
    }

    @Test
    fun marketplaceSwitchesTabsBuysAndEquips() {
        val vm = viewModelWithPoints(200)
        vm.onSplashComplete()
        // Opens the marketplace straight from the view model, skipping the game mode screen.
        vm.onMarketplaceSelected()
        show(vm)
        compose.onNodeWithText("200 PTS").assertExists()
        // With 200 points, the Spades Champion BUY button is shown disabled.
        buttonOf("Spades Champion", "BUY").assertIsNotEnabled()

        // The item's BUY opens a confirmation whose own BUY is the last node with that text.
        buttonOf("Royal Flush", "BUY").performClick()
        compose.onNodeWithText("UNLOCK ROYAL FLUSH?").assertExists()
        compose.onAllNodesWithText("BUY").onLast().performClick()
        compose.onNodeWithText("Unlocked!").assertExists()
        // 200 points before and 150 after gives Royal Flush a 50-point price.
        compose.onNodeWithText("150 PTS").assertExists()
        // Once bought the button reads EQUIP, and equipping turns it to EQUIPPED.
        buttonOf("Royal Flush", "EQUIP").performClick()
        buttonOf("Royal Flush", "EQUIPPED").assertExists()

        // The ANIMATIONS tab lists animation skins, which are bought and equipped the same way.
        tap("ANIMATIONS")
        buttonOf("Neon Burst", "BUY").performClick()
        compose.onAllNodesWithText("BUY").onLast().performClick()
        buttonOf("Neon Burst", "EQUIP").performClick()
        buttonOf("Neon Burst", "EQUIPPED").assertExists()
        // With the points left after Neon Burst, Ice Sweep's BUY is disabled.
        buttonOf("Ice Sweep", "BUY").assertIsNotEnabled()
        // Equipping the default victory animation unequips Neon Burst, whose button goes back to
        // EQUIP.
        scrollAndTap("VICTORY DEFAULT")
        buttonOf("Neon Burst", "EQUIP").assertExists()
    }
}
