/*
 * Runs the online room flow through OnlineRoomViewModel: creating a room, joining by invite code,
 * choosing and freeing seats, filling seats with bots, and playing a whole hand. Coroutines go to
 * a StandardTestDispatcher set as Main, so queued work runs only when a test calls
 * advanceUntilIdle or runCurrent. The lobby helper drains that queue before it reads the InLobby
 * state. Host and guest are separate view models, told apart by setting FirebaseAuth's current
 * user before each one is made.
 */
package com.dordavex.online

import com.dordavex.engine.GameSettings
import com.dordavex.engine.Team
import com.dordavex.viewmodel.OnlineRoomViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The online jobs through OnlineRoomViewModel, on the Firebase stand-ins and the game's stand-in callables. */
@OptIn(ExperimentalCoroutinesApi::class)
class OnlineRoomViewModelTest {
    /**
     * Tests set currentUser on this instance to choose which user the next view model acts as.
     */
    private val auth = FirebaseAuth.getInstance()

    @Before
    fun setUp() {
        // A StandardTestDispatcher queues launched coroutines instead of running them at once.
        Dispatchers.setMain(StandardTestDispatcher())
        auth.currentUser = null // the process's anonymous user hosts
    }

    @After
    fun tearDown() = Dispatchers.resetMain()

    private fun TestScope.lobby(viewModel: OnlineRoomViewModel): OnlineRoomUiState.InLobby {
        // Runs all queued work first; the cast then throws if the view model is in any other
        // state, such as Error.
        advanceUntilIdle()
        return viewModel.uiState.value as OnlineRoomUiState.InLobby
    }

    private fun TestScope.hostedRoom() = OnlineRoomViewModel().also {
        // advanceUntilIdle lets room creation finish before the view model is handed back.
        it.createRoom("Host", null, GameSettings())
        advanceUntilIdle()
    }

    /** A second signed-in user joins the host's room by its code. */
    private fun TestScope.guestIn(host: OnlineRoomViewModel): OnlineRoomViewModel {
        // The code is read before switching users, while the host's lobby is current.
        val code = lobby(host).room.inviteCode
        auth.currentUser = FirebaseUser("guest")
        // The padded lowercase code still has to find the room, so the join must trim and
        // upper-case it. The join is left queued; callers run it through lobby().
        return OnlineRoomViewModel().also { it.joinRoom(" ${code.lowercase()} ", "Guest", "avatar_crown") }
    }

    @Test
    fun createRoomShowsItsInviteCodeWithTheHostAtSouth() = runTest {
        val lobby = lobby(hostedRoom())
        // The code is six characters drawn from A to Z and 2 to 9, without I, O, 0 and 1.
        assertTrue(lobby.room.inviteCode.matches(Regex("[A-HJ-NP-Z2-9]{6}")))
        // The creator is seated at South without choosing a seat.
        assertEquals(lobby.currentUid, lobby.room.seats[OnlineSeat.South])
    }

    @Test
    fun joinWithACodeThatNamesNoRoomIsRefused() = runTest {
        val viewModel = OnlineRoomViewModel()
        viewModel.joinRoom("NOROOM", "Guest", null)
        advanceUntilIdle()
        assertEquals(OnlineRoomUiState.Error("Room code not found."), viewModel.uiState.value)
    }

    @Test
    fun secondUserJoinsByCodeAndChoosesASeat() = runTest {
        val host = hostedRoom()
        val guest = guestIn(host)
        // A player who joins starts with no seat.
        assertEquals(null, lobby(guest).players.single { it.uid == "guest" }.seat)

        guest.chooseSeat(OnlineSeat.South)
        // South already holds the host, so the move is refused with an action error while the
        // lobby stays open.
        assertEquals("South is already taken.", lobby(guest).actionError)
        guest.chooseSeat(OnlineSeat.North)
        // The host's view model sees the guest's move, so both read the same room.
        assertEquals("guest", lobby(host).room.seats[OnlineSeat.North])
        assertEquals(OnlineSeat.North, lobby(host).players.single { it.uid == "guest" }.seat)
    }

    @Test
    fun aSeatedPlayerJoiningAgainKeepsTheSeatEvenInAFullRoom() = runTest {
        val host = hostedRoom()
        host.fillEmptySeatsWithBots()
        val code = lobby(host).room.inviteCode
        // the host's app restarted: a new view model joins by the code
        val again = OnlineRoomViewModel().also { it.joinRoom(code, "Host", null) }
        // currentUser is still the host's here, so the join is recognised as the seated host
        // rather than as a new player who needs a free seat.
        val lobby = lobby(again)
        assertEquals(OnlineSeat.South, lobby.players.single { it.uid == lobby.currentUid }.seat)
        assertEquals(lobby.currentUid, lobby.room.seats[OnlineSeat.South])
    }

    @Test
    fun leavingFreesTheSeat() = runTest {
        val host = hostedRoom()
        val guest = guestIn(host)
        guest.chooseSeat(OnlineSeat.East)
        advanceUntilIdle()

        guest.leaveRoom()
        // This is read without running the queue, so leaveRoom must set Idle straight away.
        assertEquals(OnlineRoomUiState.Idle, guest.uiState.value)
        val lobby = lobby(host)
        assertNull(lobby.room.seats[OnlineSeat.East])
        // Only the host remains among the players.
        assertEquals(listOf(lobby.currentUid), lobby.players.map { it.uid })
    }

    @Test
    fun botsFillTheEmptySeatsAndTheReadyHostStarts() = runTest {
        val host = hostedRoom()
        host.fillEmptySeatsWithBots()
        host.setReady(true)
        val lobby = lobby(host)
        // Bot seats are recognised by calling isBotUid on each seat's uid.
        assertTrue(listOf(OnlineSeat.North, OnlineSeat.East, OnlineSeat.West).all { isBotUid(lobby.room.seats[it]) })
        // single() proves the bots are not listed among the players; the host's ready flag is set.
        assertTrue(lobby.players.single().ready)

        host.startOnlineGame()
        val started = lobby(host)
        // Online phases are plain strings such as "dealing".
        assertEquals("dealing", started.publicState?.phase)
        assertEquals(13, started.myHand.size)
    }

    @Test
    fun aWholeHandIsBidAndPlayedAgainstTheBotsToItsScoreAndTheNextHand() = runTest {
        val host = hostedRoom()
        host.fillEmptySeatsWithBots()
        host.setReady(true)
        advanceUntilIdle()
        host.startOnlineGame()
        advanceUntilIdle()
        host.finishOnlineDeal()
        // runCurrent runs only the tasks due at the present virtual time and leaves work scheduled
        // later in the queue.
        runCurrent()
        // East bids first (North deals); the bot's turn is not South's.
        host.submitBid(3)
        runCurrent()
        // The early bid is refused with an action error, not with an Error state.
        assertEquals("Not your turn.", (host.uiState.value as OnlineRoomUiState.InLobby).actionError)

        var refusedIllegalCard = false
        var lobby = lobby(host)
        // Each pass makes one move for South. lobby() then lets the bots play, and the assertion
        // below checks that only South's turn or a trick resolution is waiting.
        while (lobby.publicState!!.phase != "hand_results") {
            val state = lobby.publicState!!
            if (state.phase != "trick_resolving") assertEquals(OnlineSeat.South, state.currentSeat)
            // likelyLegalOnlineCards is South's local estimate of the legal cards, worked out from
            // the public state, the hand and the room rules.
            val legal = likelyLegalOnlineCards(state, lobby.myHand, lobby.room.rules)
            val illegal = lobby.myHand.firstOrNull { it !in legal }
            when {
                state.phase == "trick_resolving" -> host.resolveOnlineTrick()
                state.phase == "bidding" -> host.submitBid(3)
                // The first time South holds a card outside that set, it is played once to check
                // the refusal; after that, play goes on with legal cards.
                !refusedIllegalCard && illegal != null -> {
                    host.playCard(illegal)
                    assertEquals("That card cannot be played now.", lobby(host).actionError)
                    refusedIllegalCard = true
                }
                else -> host.playCard(legal.first())
            }
            lobby = lobby(host)
        }
        assertTrue(refusedIllegalCard)

        val state = lobby.publicState!!
        val score = state.lastHandScore!!
        // All 13 tricks are accounted for, and South's bid of 3 was recorded.
        assertEquals(13, state.tricksTaken.values.sum())
        assertEquals(3, state.bids[OnlineSeat.South])
        // Public scores are keyed by strings, and each must equal that team's updated total in the
        // hand score.
        assertEquals(score.updatedScores[Team.NORTH_SOUTH], state.teamScores["northSouth"])
        assertEquals(score.updatedScores[Team.EAST_WEST], state.teamScores["eastWest"])

        host.startNextHand()
        val next = lobby(host).publicState!!
        assertEquals("dealing", next.phase)
        // The next hand is numbered 2 and is dealt by East, one seat on from North.
        assertEquals(2, next.handNumber)
        assertEquals(OnlineSeat.East, next.dealerSeat)
        assertEquals(13, lobby(host).myHand.size)
    }
}
