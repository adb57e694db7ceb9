/*
 * Drives OnlineLobbyScreen the way a user taps it, with a real OnlineRoomViewModel behind it,
 * under Robolectric at 411x891 dp. Main-dispatcher coroutines run on a StandardTestDispatcher over
 * one shared scheduler, so the view model moves only inside runUntil, which also advances the
 * screen's clock. Each test starts signed out on the lobby form. Lobby keeps the pending table
 * rules in composition state the way the app's game view model would. The tests go from creating a
 * room, through a bad join code and seating with bots, to bidding and playing a whole hand.
 */
package com.dordavex.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import com.dordavex.engine.Card
import com.dordavex.engine.GameSettings
import com.dordavex.online.OnlineRoomUiState
import com.dordavex.online.OnlineSeat
import com.dordavex.online.isBotUid
import com.dordavex.online.likelyLegalOnlineCards
import com.dordavex.ui.screens.OnlineLobbyScreen
import com.dordavex.viewmodel.OnlineRoomViewModel
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The online lobby and table as a user taps them, through OnlineRoomViewModel on the Firebase stand-ins. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class OnlineScreensTest {
    /**
     * The lower order wraps this rule around the compose rule.
     */
    @get:Rule(order = 0)
    val hostActivity = HostActivityRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val auth = FirebaseAuth.getInstance()
    /**
     * The Main dispatcher set below shares this scheduler, so queued coroutines and their delays
     * run only when it is advanced.
     */
    private val scheduler = TestCoroutineScheduler()
    private lateinit var vm: OnlineRoomViewModel
    /**
     * The cast throws unless the state is InLobby, so it is read only after runUntil has reached
     * the lobby.
     */
    private val lobby get() = vm.uiState.value as OnlineRoomUiState.InLobby

    @Before
    fun setUp() {
        // This is set before the view model is built, so the work it launches on Main lands on the
        // test scheduler.
        Dispatchers.setMain(StandardTestDispatcher(scheduler))
        // Starting signed out makes create and join go through sign-in first.
        auth.currentUser = null
        vm = OnlineRoomViewModel()
        // Composed once per test, so each test begins on the lobby screen.
        compose.setContent { Lobby(vm) }
    }

    @After
    fun tearDown() = Dispatchers.resetMain()

    /** Wired as MainActivity wires it; the pending rules stand in for GameViewModel's. */
    @Composable
    private fun Lobby(vm: OnlineRoomViewModel) {
        val state by vm.uiState.collectAsState()
        // remember keeps the chosen rules across recompositions, and onCreateRoom reads them when
        // CREATE ROOM is tapped, after any chip changes.
        var settings by remember { mutableStateOf(GameSettings()) }
        OnlineLobbyScreen(
            state = state,
            pendingSettings = settings,
            onCreateRoom = { vm.createRoom("Host", null, settings) },
            onJoinRoom = { code -> vm.joinRoom(code, "Host", null) },
            onSettingsChanged = { settings = it },
            onChooseSeat = vm::chooseSeat,
            onSetReady = vm::setReady,
            onStartGame = vm::startOnlineGame,
            onFillWithBots = vm::fillEmptySeatsWithBots,
            onFinishDeal = vm::finishOnlineDeal,
            onSubmitBid = vm::submitBid,
            onPlayCard = vm::playCard,
            onResolveTrick = vm::resolveOnlineTrick,
            onStartNextHand = vm::startNextHand,
            onLeaveRoom = vm::leaveRoom,
            onBack = {},
            onClearError = vm::clearError,
        )
    }

    /** Runs the view model (bots included) and the screen's clock until [done]. */
    private fun runUntil(done: () -> Boolean) {
        // Each of up to 300 rounds runs every queued coroutine, lets compose settle and checks
        // done. It then moves the screen clock 500 ms so the screen's own timers can fire, which
        // puts the limit at 150 s of screen time.
        repeat(300) {
            scheduler.advanceUntilIdle()
            compose.waitForIdle()
            if (done()) return
            compose.mainClock.advanceTimeBy(500)
        }
        // The failure message carries the last state reached.
        fail("state never reached: ${vm.uiState.value}")
    }

    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun theLobbySignsInCreatesARoomWithTheChosenRulesAndShowsItsCode() {
        listOf("Private table", "Table rules", "Join room").forEach { compose.onNodeWithText(it).assertExists() }
        // Chooses a 700 target before creating, which the room's rules must carry.
        tap("700")
        tap("CREATE ROOM")
        // The scheduler has not run yet, so sign-in is unfinished and the connecting view shows.
        compose.onNodeWithText("Connecting").assertExists()
        compose.onNodeWithText("Signing in and opening the online lobby.").assertExists()

        runUntil { vm.uiState.value is OnlineRoomUiState.InLobby }
        // The host is the user signed in during creation.
        assertEquals(auth.currentUser!!.uid, lobby.room.hostUid)
        assertEquals(700, lobby.room.rules.targetScore)
        compose.onNodeWithText(lobby.room.inviteCode).assertExists()
        listOf("Seats", "Ready check").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun aWrongCodeShowsTheMappedErrorUntilDismissed() {
        // The text field is the only node with a set-text action, and the typed code shows in
        // upper case.
        compose.onNode(hasSetTextAction()).performTextInput("noroom")
        compose.onNodeWithText("NOROOM").assertExists()
        tap("JOIN ROOM")
        runUntil { vm.uiState.value is OnlineRoomUiState.Error }
        compose.onNodeWithText("ONLINE ERROR").assertExists()
        compose.onNodeWithText("Room code not found.").assertExists()

        // Dismissing the error returns the view model to Idle and the screen to the lobby form.
        compose.onNodeWithText("OK").performClick()
        runUntil { vm.uiState.value == OnlineRoomUiState.Idle }
        compose.onNodeWithText("ONLINE ERROR").assertDoesNotExist()
        compose.onNodeWithText("Private table").assertExists()
    }

    @Test
    fun theHostTakesASeatFillsWithBotsReadiesStartsAndLeaves() {
        tap("CREATE ROOM")
        runUntil { vm.uiState.value is OnlineRoomUiState.InLobby }
        compose.onAllNodesWithText("SIT")[0].performScrollTo().performClick() // North
        runUntil { lobby.room.seats[OnlineSeat.North] == lobby.currentUid }
        // Only North is taken; South stays empty until bots fill it.
        assertEquals(null, lobby.room.seats[OnlineSeat.South])

        tap("FILL WITH BOTS")
        // The three empty seats get bots, and each shows a TAKE SEAT button.
        runUntil { lobby.room.seats.values.count { isBotUid(it) } == 3 }
        compose.onAllNodesWithText("TAKE SEAT").assertCountEquals(3)
        tap("READY")
        // single() holds because the host is the only human player.
        runUntil { lobby.players.single().ready }
        compose.onNodeWithText("Ready to start").assertExists()
        tap("START")
        // The public game state appears once the start succeeds.
        runUntil { lobby.publicState != null }
        compose.onNodeWithText("Online table").assertExists()

        // Leaving returns to Idle and the lobby form.
        compose.onNodeWithText("LEAVE").performClick()
        runUntil { vm.uiState.value == OnlineRoomUiState.Idle }
        compose.onNodeWithText("Private table").assertExists()
    }

    @Test
    fun theOnlineTableDealsSouthBidsAndPlaysTricksResolveAndTheSummaryLeadsToTheNextHand() {
        // Setup goes through the view model directly; only bidding and play use the screen.
        vm.createRoom("Host", null, GameSettings())
        runUntil { vm.uiState.value is OnlineRoomUiState.InLobby }
        vm.fillEmptySeatsWithBots()
        vm.setReady(true)
        runUntil { lobby.players.single().ready }
        vm.startOnlineGame()
        // the table's deal sequence ends in finishOnlineDeal; East (after the dealer, North) and the bots bid to South
        runUntil { lobby.publicState?.phase == "bidding" && lobby.publicState?.currentSeat == OnlineSeat.South }
        // the bid tile reads just "3" (the suit buttons read suit and count)
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Text, listOf(AnnotatedString("3"))) and hasClickAction()).performClick()
        // The lock button names the chosen bid.
        compose.onNodeWithText("LOCK BID \u2014 3").performClick()
        runUntil { lobby.publicState!!.bids[OnlineSeat.South] == 3 }

        // Each pass waits for stateVersion to change, so the loop moves one step at a time and
        // taps a card only on South's turn while playing.
        while (lobby.publicState!!.phase != "hand_results") {
            val state = lobby.publicState!!
            if (state.phase == "playing" && state.currentSeat == OnlineSeat.South) {
                // Plays the first card that likelyLegalOnlineCards returns for South's hand under
                // the room rules.
                tapCard(likelyLegalOnlineCards(state, lobby.myHand, lobby.room.rules).first())
            }
            // trick_resolving is resolved by the screen itself, 900 ms after the trick fills
            runUntil { lobby.publicState!!.stateVersion != state.stateVersion }
        }
        // All 13 tricks of the hand are counted, and a hand score exists.
        assertEquals(13, lobby.publicState!!.tricksTaken.values.sum())
        assertNotNull(lobby.publicState!!.lastHandScore)
        // the round summary's button starts the next hand
        compose.onNodeWithText("NEXT HAND").performClick()
        // The next hand deals South a fresh 13 cards.
        runUntil { lobby.publicState!!.handNumber == 2 }
        assertEquals(13, lobby.myHand.size)
    }

    /** Opens the card's suit, then taps the card: the open suit's cards are the hand's clickable nodes without text. */
    private fun tapCard(card: Card) {
        // The suit group must be opened before its cards can be clicked.
        compose.onNodeWithContentDescription("${card.suit.name} suit group").performClick()
        compose.waitForIdle()
        // Card faces carry no text or description, which sets them apart from buttons and group
        // headers.
        val textless = SemanticsMatcher("no text") {
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
        }
        val cards = compose.onAllNodes(hasClickAction() and textless)
        val suitCards = lobby.myHand.filter { it.suit == card.suit }
        // The counts must match before indexing, which relies on the open suit's cards showing in
        // myHand order: with spades 2, 9 and K held, the 9 is at index 1.
        cards.assertCountEquals(suitCards.size)
        cards[suitCards.indexOf(card)].performClick()
    }
}
