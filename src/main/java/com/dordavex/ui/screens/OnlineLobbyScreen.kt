/*
 * Shows the online private-table flow and decides which view appears. When the lobby state carries
 * a public game state, the whole screen goes to OnlineGameScreen and stops there. Otherwise it
 * draws create and join panels while idle or after an error, a status panel while loading, and
 * room, seat and ready panels once in a lobby. The only local state is the typed invite code;
 * every other change leaves through a callback, and the screen redraws from the next state passed
 * in. An Error state and a lobby action error share one failure dialog, which is cleared only
 * through onClearError.
 */
package com.dordavex.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.dordavex.BuildConfig
import com.dordavex.engine.Card
import com.dordavex.engine.GameSettings
import com.dordavex.online.OnlinePendingAction
import com.dordavex.online.OnlinePlayer
import com.dordavex.online.OnlineRoomUiState
import com.dordavex.online.OnlineSeat
import com.dordavex.online.isBotUid
import com.dordavex.ui.gamekit.GameBadge
import com.dordavex.ui.gamekit.GameButton
import com.dordavex.ui.gamekit.GameButtonVariant
import com.dordavex.ui.gamekit.GameChipTone
import com.dordavex.ui.gamekit.GameDialog
import com.dordavex.ui.gamekit.GameDialogVariant
import com.dordavex.ui.gamekit.GamePanel
import com.dordavex.ui.gamekit.GamePanelVariant
import com.dordavex.ui.gamekit.DordaVexColors
import com.dordavex.ui.gamekit.DordaVexRadius
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.gamekit.DordaVexType
import com.dordavex.ui.gamekit.SpadesScreenBackground
import com.dordavex.ui.gamekit.SpadesScreenFrame

/**
 * Entry point that routes between the game screen and the lobby UI. The gameplay callbacks (bid,
 * card, deal, trick, next hand) are only passed on to OnlineGameScreen and are never called from
 * this file.
 */
@Composable
fun OnlineLobbyScreen(
    state: OnlineRoomUiState,
    pendingSettings: GameSettings,
    onCreateRoom: () -> Unit,
    onJoinRoom: (String) -> Unit,
    onSettingsChanged: (GameSettings) -> Unit,
    onChooseSeat: (OnlineSeat) -> Unit,
    onSetReady: (Boolean) -> Unit,
    onStartGame: () -> Unit,
    onFillWithBots: () -> Unit,
    onFinishDeal: () -> Unit,
    onSubmitBid: (Int) -> Unit,
    onPlayCard: (Card) -> Unit,
    onResolveTrick: () -> Unit,
    onStartNextHand: () -> Unit,
    onLeaveRoom: () -> Unit,
    onBack: () -> Unit,
    onClearError: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The safe cast gives null for every state other than InLobby, so lobby is non-null only after
    // a room is joined; it is used both for routing and for the error dialog.
    val lobby = state as? OnlineRoomUiState.InLobby
    // A non-null publicState means a game has begun, so the lobby UI is replaced entirely. The
    // early return also skips the invite field and the error dialog below, so errors in that case
    // go through the onClearError passed to OnlineGameScreen.
    if (lobby?.publicState != null) {
        OnlineGameScreen(
            lobby = lobby,
            onSubmitBid = onSubmitBid,
            onPlayCard = onPlayCard,
            onFinishDeal = onFinishDeal,
            onResolveTrick = onResolveTrick,
            onStartNextHand = onStartNextHand,
            onLeaveRoom = onLeaveRoom,
            onClearError = onClearError,
            modifier = modifier,
        )
        return
    }

    // Because it sits after the early return, this remembered value is not kept while the game
    // screen is showing.
    var inviteCode by remember { mutableStateOf("") }

    SpadesScreenFrame(
        modifier = modifier,
        backgroundStyle = SpadesScreenBackground.LightBokeh,
    ) {
        // verticalScroll lets the panels scroll on short screens; the leading Spacer gives top
        // space, because spacedBy only adds gaps between children.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = DordaVexSpacing.screen)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.xl),
        ) {
            Spacer(Modifier.height(DordaVexSpacing.xl))

            Header(onBack = onBack)

            // Idle and Error share the create and join panels so a user can try again after a
            // failure; the error text itself appears in the dialog below, not here.
            when (state) {
                OnlineRoomUiState.Idle,
                is OnlineRoomUiState.Error -> {
                    GamePanel(variant = GamePanelVariant.Elevated) {
                        Text(
                            text = "Private table",
                            style = DordaVexType.titleLarge,
                            color = DordaVexColors.fg1,
                            fontWeight = FontWeight.Black,
                        )
                        Text(
                            text = "Create a room or join with a six-character invite code.",
                            style = DordaVexType.bodySmall,
                            color = DordaVexColors.fg2,
                        )
                        // The settings are held by the caller as pendingSettings; this panel only
                        // sends changed copies through onSettingsChanged.
                        OnlineRulesPanel(
                            settings = pendingSettings,
                            onSettingsChanged = onSettingsChanged,
                        )
                        GameButton(
                            label = "Create Room",
                            onClick = onCreateRoom,
                            fullWidth = true,
                        )
                    }

                    GamePanel {
                        Text(
                            text = "Join room",
                            style = DordaVexType.titleMedium,
                            color = DordaVexColors.fg1,
                            fontWeight = FontWeight.Black,
                        )
                        OutlinedTextField(
                            value = inviteCode,
                            onValueChange = { value -> inviteCode = value.uppercase().take(6) },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Invite code") },
                            keyboardOptions = KeyboardOptions(
                                capitalization = KeyboardCapitalization.Characters,
                            ),
                            singleLine = true,
                        )
                        // Enabled for any non-blank text, so a code shorter than six characters is
                        // still sent as typed.
                        GameButton(
                            label = "Join Room",
                            onClick = { onJoinRoom(inviteCode) },
                            variant = GameButtonVariant.Secondary,
                            enabled = inviteCode.isNotBlank(),
                            fullWidth = true,
                        )
                    }
                }

                // While loading, no actions are offered until the state changes.
                OnlineRoomUiState.Loading -> {
                    GamePanel(variant = GamePanelVariant.Elevated) {
                        Text(
                            text = "Connecting",
                            style = DordaVexType.titleLarge,
                            color = DordaVexColors.fg1,
                            fontWeight = FontWeight.Black,
                        )
                        Text(
                            text = "Signing in and opening the online lobby.",
                            style = DordaVexType.bodySmall,
                            color = DordaVexColors.fg2,
                        )
                    }
                }

                is OnlineRoomUiState.InLobby -> {
                    // Only an InLobby with a null publicState gets here, because the non-null case
                    // returned earlier.
                    LobbyContent(
                        lobby = state,
                        onChooseSeat = onChooseSeat,
                        onSetReady = onSetReady,
                        onStartGame = onStartGame,
                        onFillWithBots = onFillWithBots,
                        onLeaveRoom = onLeaveRoom,
                    )
                }
            }
        }

        // The Error state's message wins; otherwise the lobby's actionError is used. When both are
        // null the dialog is hidden, so orEmpty only satisfies the String type.
        val errorMessage = (state as? OnlineRoomUiState.Error)?.message
            ?: lobby?.actionError
        // OK and dismiss both call onClearError and there is no local visibility flag, so the
        // dialog closes only when the caller clears the error from state.
        GameDialog(
            visible = state is OnlineRoomUiState.Error || lobby?.actionError != null,
            title = "Online Error",
            message = errorMessage.orEmpty(),
            variant = GameDialogVariant.Failure,
            primaryActionLabel = "OK",
            onPrimaryAction = onClearError,
            onDismissRequest = onClearError,
        )
    }
}

/**
 * Title row with a compact Back button that calls onBack directly.
 */
@Composable
private fun Header(onBack: () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
    ) {
        GameButton(
            label = "Back",
            onClick = onBack,
            variant = GameButtonVariant.Ghost,
            compact = true,
        )
        Column {
            Text(
                text = "Online room",
                style = DordaVexType.titleLarge,
                color = DordaVexColors.fg1,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = "Create or join a private table",
                style = DordaVexType.bodySmall,
                color = DordaVexColors.fg2,
            )
        }
    }
}

/**
 * Offers fixed choices for five rules. Each tap builds a new settings value with copy and changes
 * one field, so the other rules keep their current values.
 */
@Composable
private fun OnlineRulesPanel(
    settings: GameSettings,
    onSettingsChanged: (GameSettings) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
    ) {
        Text(
            text = "Table rules",
            style = DordaVexType.titleSmall,
            color = DordaVexColors.fg1,
            fontWeight = FontWeight.Black,
        )
        Text(
            text = "These settings are locked into the online room when you create it.",
            style = DordaVexType.bodySmall,
            color = DordaVexColors.fg2,
        )
        // A targetScore other than 300, 500 or 700 leaves no button in this row highlighted.
        RuleButtonRow(
            label = "Target",
            options = listOf("300" to 300, "500" to 500, "700" to 700),
            selected = settings.targetScore,
            onSelect = { value -> onSettingsChanged(settings.copy(targetScore = value)) },
        )
        // null stands for Off; the row compares with ==, so a null boardMinTeamBid highlights the
        // Off button.
        RuleButtonRow(
            label = "Board min",
            options = listOf("Off" to null, "4" to 4, "5" to 5),
            selected = settings.boardMinTeamBid,
            onSelect = { value -> onSettingsChanged(settings.copy(boardMinTeamBid = value)) },
        )
        RuleToggleRow(
            label = "Nil bids",
            selected = settings.nilEnabled,
            onSelect = { value -> onSettingsChanged(settings.copy(nilEnabled = value)) },
        )
        RuleToggleRow(
            label = "Bag penalty",
            selected = settings.bagPenaltyEnabled,
            onSelect = { value -> onSettingsChanged(settings.copy(bagPenaltyEnabled = value)) },
        )
        RuleToggleRow(
            label = "Lead spades",
            selected = settings.spadesCanLeadAnytime,
            onSelect = { value -> onSettingsChanged(settings.copy(spadesCanLeadAnytime = value)) },
        )
    }
}

/**
 * Row of buttons, one per option. The option whose value equals selected (by ==) gets the
 * Secondary style and the rest get Ghost. No selection is stored here; the highlight follows only
 * the selected argument.
 */
@Composable
private fun <T> RuleButtonRow(
    label: String,
    options: List<Pair<String, T>>,
    selected: T,
    onSelect: (T) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm)) {
        Text(
            text = label,
            style = DordaVexType.labelMedium,
            color = DordaVexColors.fg2,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm),
        ) {
            // weight(1f) splits the row width evenly, so with three options each button takes a
            // third.
            options.forEach { (optionLabel, value) ->
                GameButton(
                    label = optionLabel,
                    onClick = { onSelect(value) },
                    modifier = Modifier.weight(1f),
                    variant = if (value == selected) GameButtonVariant.Secondary else GameButtonVariant.Ghost,
                    compact = true,
                )
            }
        }
    }
}

/**
 * Boolean form of RuleButtonRow, with On listed before Off.
 */
@Composable
private fun RuleToggleRow(
    label: String,
    selected: Boolean,
    onSelect: (Boolean) -> Unit,
) {
    RuleButtonRow(
        label = label,
        options = listOf("On" to true, "Off" to false),
        selected = selected,
        onSelect = onSelect,
    )
}

/**
 * Works out ownership, readiness and seat counts from lobby, then draws the room code, seats and
 * ready-check panels in that order.
 */
@Composable
private fun LobbyContent(
    lobby: OnlineRoomUiState.InLobby,
    onChooseSeat: (OnlineSeat) -> Unit,
    onSetReady: (Boolean) -> Unit,
    onStartGame: () -> Unit,
    onFillWithBots: () -> Unit,
    onLeaveRoom: () -> Unit,
) {
    // null when currentUid has no entry in players; the Ready button then stays disabled, because
    // its seat check sees null.
    val currentPlayer = lobby.players.find { it.uid == lobby.currentUid }
    // Counts seats with a non-null uid in room.seats, which includes bot uids, so bot seats count
    // as occupied.
    val occupiedSeats = OnlineSeat.entries.count { seat -> lobby.room.seats[seat] != null }
    // Needs every seat filled and every entry in players ready. Only players entries are checked,
    // so a seat held by a uid with no players entry does not hold back the ready state.
    val allReady = occupiedSeats == OnlineSeat.entries.size && lobby.players.all { it.ready }
    val isHost = lobby.room.hostUid == lobby.currentUid
    // While a StartGame action is pending, the Start button reads "Starting" and is disabled,
    // which blocks repeated taps.
    val isStarting = lobby.pendingAction is OnlinePendingAction.StartGame
    // Only used to decide whether the Fill With Bots button appears.
    val hasEmptySeat = occupiedSeats < OnlineSeat.entries.size

    GamePanel(variant = GamePanelVariant.Selected) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text(
                    text = "Room code",
                    style = DordaVexType.bodySmall,
                    color = DordaVexColors.fg2,
                )
                Text(
                    text = lobby.room.inviteCode,
                    style = DordaVexType.display,
                    color = DordaVexColors.gold400,
                    fontWeight = FontWeight.Black,
                )
            }
            // room.status is shown as raw badge text with no mapping.
            GameBadge(
                label = lobby.room.status,
                tone = GameChipTone.Blue,
            )
        }
        Text(
            text = "Share this code with friends. Gameplay actions are server-authoritative.",
            style = DordaVexType.bodySmall,
            color = DordaVexColors.fg2,
        )
    }

    GamePanel {
        Text(
            text = "Seats",
            style = DordaVexType.titleMedium,
            color = DordaVexColors.fg1,
            fontWeight = FontWeight.Black,
        )
        // Each row finds its player by seat. The bot flag comes from the uid stored in room.seats,
        // so a seat can show as a bot even with no matching player.
        OnlineSeat.entries.forEach { seat ->
            val player = lobby.players.find { it.seat == seat }
            SeatRow(
                seat = seat,
                player = player,
                isBotOccupied = isBotUid(lobby.room.seats[seat]),
                currentUid = lobby.currentUid,
                onChooseSeat = { onChooseSeat(seat) },
            )
        }
        // Shown only in debug builds, only to the host, and only while at least one seat is empty.
        if (BuildConfig.DEBUG && isHost && hasEmptySeat) {
            GameButton(
                label = "Fill With Bots",
                onClick = onFillWithBots,
                variant = GameButtonVariant.Secondary,
                fullWidth = true,
            )
        }
    }

    GamePanel(variant = if (allReady) GamePanelVariant.Success else GamePanelVariant.Elevated) {
        Text(
            text = if (allReady) "Ready to start" else "Ready check",
            style = DordaVexType.titleMedium,
            color = DordaVexColors.fg1,
            fontWeight = FontWeight.Black,
        )
        Text(
            text = "Start deals private hands through Cloud Functions and opens the table for every player.",
            style = DordaVexType.bodySmall,
            color = DordaVexColors.fg2,
        )
        // Enabled only for the host, when all are ready, no game state exists and no start is
        // pending. The publicState check repeats the routing condition in OnlineLobbyScreen, where
        // a non-null value never reaches this panel.
        GameButton(
            label = if (isStarting) "Starting" else "Start",
            onClick = onStartGame,
            variant = GameButtonVariant.Gold,
            enabled = isHost && allReady && lobby.publicState == null && isStarting.not(),
            fullWidth = true,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
        ) {
            // Sends the opposite of the current ready flag. A missing player counts as not ready,
            // so the call is onSetReady(true). The button is enabled only once the current player
            // has a seat.
            GameButton(
                label = if (currentPlayer?.ready == true) "Unready" else "Ready",
                onClick = { onSetReady(currentPlayer?.ready != true) },
                modifier = Modifier.weight(1f),
                variant = if (currentPlayer?.ready == true) GameButtonVariant.Ghost else GameButtonVariant.Success,
                enabled = currentPlayer?.seat != null,
                fullWidth = true,
            )
            GameButton(
                label = "Leave",
                onClick = onLeaveRoom,
                modifier = Modifier.weight(1f),
                variant = GameButtonVariant.Danger,
                fullWidth = true,
            )
        }
    }
}

/**
 * One seat line: the seat name and occupant on the left, and on the right either a status badge or
 * a seat button, depending on who holds the seat.
 */
@Composable
private fun SeatRow(
    seat: OnlineSeat,
    player: OnlinePlayer?,
    isBotOccupied: Boolean,
    currentUid: String,
    onChooseSeat: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = Color.White.copy(alpha = 0.12f),
                shape = RoundedCornerShape(DordaVexRadius.card),
            )
            .padding(DordaVexSpacing.md),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = seat.displayName,
                style = DordaVexType.titleSmall,
                color = DordaVexColors.fg1,
                fontWeight = FontWeight.Black,
            )
            // Uses the player's name if a player is present; otherwise "Bot" for a bot uid, or
            // "Open seat".
            Text(
                text = player?.displayName ?: if (isBotOccupied) "Bot" else "Open seat",
                style = DordaVexType.bodySmall,
                color = DordaVexColors.fg2,
            )
        }
        // A seat held by a player offers no button. The badge reads Ready when ready, You for the
        // user's own unready seat, and Waiting for others.
        if (player != null) {
            GameBadge(
                label = if (player.ready) "Ready" else if (player.uid == currentUid) "You" else "Waiting",
                tone = if (player.ready) GameChipTone.Green else GameChipTone.Gold,
            )
        } else if (isBotOccupied) {
            GameBadge(
                label = "Bot",
                tone = GameChipTone.Blue,
            )
            Spacer(Modifier.width(DordaVexSpacing.md))
            GameButton(
                label = "Take seat",
                onClick = onChooseSeat,
                variant = GameButtonVariant.Secondary,
                compact = true,
            )
        } else {
            // An empty seat gets a Sit button that calls onChooseSeat for this seat.
            Spacer(Modifier.width(DordaVexSpacing.md))
            GameButton(
                label = "Sit",
                onClick = onChooseSeat,
                variant = GameButtonVariant.Secondary,
                compact = true,
            )
        }
    }
}
