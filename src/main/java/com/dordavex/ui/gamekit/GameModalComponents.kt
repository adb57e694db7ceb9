/*
 * Builds the game's modal dialogs in Compose from engine and view-model data: hand scores, team
 * maps, wager outcomes and graded-play history. Each public composable works out a title, message,
 * variant and button labels, then passes them with the caller's callbacks to the shared
 * GameDialog. Both round-summary dialogs draw each team's breakdown through the private
 * RoundResultRow, which calls roundBagsDetailLabel to render bag progress. Several dialogs return
 * before composing anything when their data is null, so a true visible flag alone does not show
 * them.
 */
package com.dordavex.ui.gamekit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dordavex.engine.Card
import com.dordavex.engine.HandScore
import com.dordavex.engine.MomentumEvaluator
import com.dordavex.engine.Team
import com.dordavex.viewmodel.GradeHistoryEntry
import com.dordavex.viewmodel.WagerResult

/**
 * Shows a finished hand from the North/South side: the variant is Failure when N/S was set and
 * Success otherwise, so setTeams {NORTH_SOUTH=false} gives Success. getValue throws when a key is
 * absent, so setTeams and updatedScores must hold both teams.
 */
@Composable
fun RoundSummaryDialog(
    visible: Boolean,
    summary: HandScore?,
    handNumber: Int,
    pointsAwarded: Int? = null,
    onContinue: () -> Unit
) {
    // A null summary composes nothing, whatever visible says, so no empty round dialog can appear.
    if (summary == null) return
    val playerTeamSet = summary.setTeams.getValue(Team.NORTH_SOUTH)
    GameDialog(
        visible = visible,
        title = "Round Complete",
        message = "Hand $handNumber",
        variant = if (playerTeamSet) GameDialogVariant.Failure else GameDialogVariant.Success,
        primaryActionLabel = "Continue",
        onPrimaryAction = onContinue
    ) {
        // Both team rows are always drawn, N/S first, with the running totals placed below them.
        RoundResultRow(label = "N/S", summary = summary, team = Team.NORTH_SOUTH)
        RoundResultRow(label = "E/W", summary = summary, team = Team.EAST_WEST)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            verticalAlignment = Alignment.Top
        ) {
            // Totals come from updatedScores, the scores after this hand was applied. weight(1f)
            // on each pill splits the row width evenly.
            ScorePill(
                label = "N/S Total",
                value = summary.updatedScores.getValue(Team.NORTH_SOUTH).toString(),
                modifier = Modifier.weight(1f),
                tone = ScorePillTone.NorthSouth
            )
            ScorePill(
                label = "E/W Total",
                value = summary.updatedScores.getValue(Team.EAST_WEST).toString(),
                modifier = Modifier.weight(1f),
                tone = ScorePillTone.EastWest
            )
        }
        // The badge appears only when the caller passes a figure, so zero still shows as "Round +0
        // points".
        if (pointsAwarded != null) {
            GameBadge(label = "Round +$pointsAwarded points", tone = GameChipTone.Gold)
        }
    }
}

/**
 * The online variant takes its Success or Failure tint from viewerTeam rather than a fixed N/S,
 * while the rows still list N/S before E/W. Only a host with no pending action can advance to the
 * next hand.
 */
@Composable
fun OnlineRoundSummaryDialog(
    visible: Boolean,
    summary: HandScore?,
    handNumber: Int,
    viewerTeam: Team,
    isHost: Boolean,
    actionPending: Boolean,
    pointsAwarded: Int? = null,
    onNextHand: () -> Unit
) {
    if (summary == null) return
    val playerTeamSet = summary.setTeams.getValue(viewerTeam)
    GameDialog(
        visible = visible,
        title = "Round Complete",
        message = "Hand $handNumber",
        variant = if (playerTeamSet) GameDialogVariant.Failure else GameDialogVariant.Success,
        primaryActionLabel = when {
            // actionPending is checked before isHost, so a host whose deal is in flight sees
            // "Dealing" rather than "Next Hand". A non-host always gets "Waiting for Host".
            actionPending -> "Dealing"
            isHost -> "Next Hand"
            else -> "Waiting for Host"
        },
        primaryActionEnabled = isHost && !actionPending,
        onPrimaryAction = onNextHand
    ) {
        RoundResultRow(label = "N/S", summary = summary, team = Team.NORTH_SOUTH)
        RoundResultRow(label = "E/W", summary = summary, team = Team.EAST_WEST)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            verticalAlignment = Alignment.Top
        ) {
            ScorePill(
                label = "N/S Total",
                value = summary.updatedScores.getValue(Team.NORTH_SOUTH).toString(),
                modifier = Modifier.weight(1f),
                tone = ScorePillTone.NorthSouth
            )
            ScorePill(
                label = "E/W Total",
                value = summary.updatedScores.getValue(Team.EAST_WEST).toString(),
                modifier = Modifier.weight(1f),
                tone = ScorePillTone.EastWest
            )
        }
        if (pointsAwarded != null) {
            GameBadge(label = "Round +$pointsAwarded points", tone = GameChipTone.Gold)
        }
    }
}

/**
 * The forfeit warning appears only when activeWagerAmount is above zero, so the default of 0 or
 * any negative amount gives the short message. Resume is the primary action and Main Menu the
 * secondary.
 */
@Composable
fun PauseGameDialog(
    visible: Boolean,
    activeWagerAmount: Int = 0,
    onResume: () -> Unit,
    onReturnToMenu: () -> Unit
) {
    GameDialog(
        visible = visible,
        title = "Paused",
        message = if (activeWagerAmount > 0) {
            "Table is frozen until you resume. Returning to the Main Menu forfeits your $activeWagerAmount point wager."
        } else {
            "Table is frozen until you resume."
        },
        variant = GameDialogVariant.Info,
        primaryActionLabel = "Resume",
        onPrimaryAction = onResume,
        secondaryActionLabel = "Main Menu",
        onSecondaryAction = onReturnToMenu
    )
}

@Composable
fun TeamBidAnnouncedDialog(
    visible: Boolean,
    summary: TeamBidSummary?,
    onContinue: () -> Unit
) {
    // A null summary shows nothing, so the caller must supply the bid totals before setting
    // visible.
    if (summary == null) return
    // The combined case is checked first; moving either single-nil branch above it would make
    // "Both of you went nil." unreachable.
    val nilNote = when {
        summary.selfNil && summary.partnerNil -> "Both of you went nil."
        summary.selfNil -> "You went nil."
        summary.partnerNil -> "Your partner went nil."
        else -> "Books your team needs to make this hand."
    }
    GameDialog(
        visible = visible,
        title = "Your Team Bid",
        message = nilNote,
        variant = GameDialogVariant.Info,
        primaryActionLabel = "Let's Play",
        onPrimaryAction = onContinue
    ) {
        // The team's bid total is drawn as a large centered number under the nil note.
        Text(
            text = summary.total.toString(),
            style = DordaVexType.display.copy(fontSize = 72.sp, lineHeight = 76.sp),
            color = DordaVexColors.blue300,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
fun ConfirmPlayDialog(
    visible: Boolean,
    card: Card?,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    // A null card composes nothing, so the dialog only ever asks about a concrete card.
    if (card == null) return
    // Dismissing the dialog calls onCancel, the same as the Cancel button, so any exit that is not
    // Play Card counts as a cancel. The message puts the rank label directly before the suit
    // symbol, with no space.
    GameDialog(
        visible = visible,
        title = "Confirm Play",
        message = "Play ${card.rank.label}${card.suit.symbol} to this trick?",
        variant = GameDialogVariant.Info,
        primaryActionLabel = "Play Card",
        onPrimaryAction = onConfirm,
        secondaryActionLabel = "Cancel",
        onSecondaryAction = onCancel,
        onDismissRequest = onCancel
    )
}

@Composable
fun RulesInterruptDialog(
    visible: Boolean,
    message: String?,
    onContinue: () -> Unit
) {
    // Unlike most dialogs here, a null message still shows, using fallback text. No
    // onDismissRequest is passed, so Continue is the only action wired up.
    GameDialog(
        visible = visible,
        title = "Rule Check",
        message = message ?: "A rules conflict occurred.",
        variant = GameDialogVariant.Warning,
        primaryActionLabel = "Continue",
        onPrimaryAction = onContinue
    )
}

/**
 * Missing teams in teamScores or teamBags count as 0 here, unlike the round rows, which use
 * getValue. Two dialogs are composed one after the other. Rematch only calls onRematchRequested,
 * and the caller must then set showRematchConfirm to show the confirm dialog.
 */
@Composable
fun GameOverDialog(
    visible: Boolean,
    winner: Team?,
    teamScores: Map<Team, Int>,
    teamBags: Map<Team, Int>,
    targetScore: Int,
    showRematchConfirm: Boolean,
    onRematchRequested: () -> Unit,
    onRematchConfirmed: () -> Unit,
    onRematchCancelled: () -> Unit,
    onMainMenu: () -> Unit,
    pointsAwarded: Int? = null,
    roundPointsAwarded: Int? = null,
    wagerResult: WagerResult? = null,
    onVisitMarketplace: () -> Unit = {},
    victoryTint: Color? = null,
    gradeHistory: List<GradeHistoryEntry> = emptyList(),
    onReviewPlays: () -> Unit = {}
) {
    val nsScore = teamScores[Team.NORTH_SOUTH] ?: 0
    val ewScore = teamScores[Team.EAST_WEST] ?: 0
    // The text is written from the N/S side; a null winner shows "Match Over".
    val winText = when (winner) {
        Team.NORTH_SOUTH -> "You Win!"
        Team.EAST_WEST -> "You Lose"
        null -> "Match Over"
    }
    // The dialog surface is tinted only when the player's team wins
    val finalVictoryTint = if (winner == Team.NORTH_SOUTH) victoryTint else null
    // Only an N/S win gets the Victory variant. An E/W win or a null winner both fall to Failure.
    GameDialog(
        visible = visible,
        title = winText,
        message = "First to $targetScore",
        variant = if (winner == Team.NORTH_SOUTH) GameDialogVariant.Victory else GameDialogVariant.Failure,
        primaryActionLabel = "Rematch",
        onPrimaryAction = onRematchRequested,
        secondaryActionLabel = "Back to Menu",
        onSecondaryAction = onMainMenu,
        accentTint = finalVictoryTint
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            verticalAlignment = Alignment.Top
        ) {
            ScorePill(
                label = "N/S",
                value = nsScore.toString(),
                modifier = Modifier.weight(1f),
                tone = ScorePillTone.NorthSouth
            )
            ScorePill(
                label = "E/W",
                value = ewScore.toString(),
                modifier = Modifier.weight(1f),
                tone = ScorePillTone.EastWest
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
            verticalAlignment = Alignment.Top
        ) {
            // Each badge shows the team's bag count over a fixed 10, with a missing entry shown as
            // 0.
            GameBadge(
                label = "N/S Bags ${teamBags[Team.NORTH_SOUTH] ?: 0}/10",
                tone = GameChipTone.Blue
            )
            GameBadge(
                label = "E/W Bags ${teamBags[Team.EAST_WEST] ?: 0}/10",
                tone = GameChipTone.Red
            )
        }
        // Round and match point badges are independent, so both can show together.
        if (roundPointsAwarded != null) {
            GameBadge(label = "Round +$roundPointsAwarded points", tone = GameChipTone.Gold)
        }
        if (pointsAwarded != null) {
            GameBadge(label = "Match +$pointsAwarded points", tone = GameChipTone.Gold)
        }
        // A Won result shows its profit and a Lost result its forfeited stake, while null adds
        // nothing.
        when (wagerResult) {
            is WagerResult.Won -> GameBadge(label = "Wager +${wagerResult.profit}", tone = GameChipTone.Gold)
            is WagerResult.Lost -> GameBadge(label = "Wager forfeited: -${wagerResult.stakeForfeited}", tone = GameChipTone.Neutral)
            null -> {}
        }
        // The marketplace button uses the same condition as the match badge, so it appears only
        // when match points were passed.
        if (pointsAwarded != null) {
            GameButton(
                label = "Visit Marketplace",
                onClick = onVisitMarketplace,
                variant = GameButtonVariant.Ghost,
                fullWidth = true,
                compact = true
            )
        }
        // The review button is hidden when there is no history, so this path never opens the
        // review dialog with an empty list.
        if (gradeHistory.isNotEmpty()) {
            GameButton(
                label = "Review My Plays",
                onClick = onReviewPlays,
                variant = GameButtonVariant.Ghost,
                fullWidth = true,
                compact = true
            )
        }
    }
    // This dialog's visibility is independent of the one above. Dismissing it counts as Cancel and
    // calls onRematchCancelled.
    GameDialog(
        visible = showRematchConfirm,
        title = "Start Rematch?",
        message = "Same table rules and bot settings.",
        variant = GameDialogVariant.Warning,
        primaryActionLabel = "Confirm",
        onPrimaryAction = onRematchConfirmed,
        secondaryActionLabel = "Cancel",
        onSecondaryAction = onRematchCancelled,
        onDismissRequest = onRematchCancelled
    )
}

/** Scrollable list of every graded play made during the match. */
@Composable
fun MatchReviewDialog(
    visible: Boolean,
    gradeHistory: List<GradeHistoryEntry>,
    onDismiss: () -> Unit
) {
    // Only these three grades feed the summary line; plays with other grades are still listed
    // below but left out of the counts.
    val blunders = gradeHistory.count { it.grade == MomentumEvaluator.PlayGrade.BLUNDER }
    val mistakes = gradeHistory.count { it.grade == MomentumEvaluator.PlayGrade.MISTAKE }
    val greats = gradeHistory.count { it.grade == MomentumEvaluator.PlayGrade.GREAT }
    // Empty parts drop out through listOfNotNull. For example, 1 blunder, 0 mistakes and 3 greats
    // give "1 Blunder · 3 Great Plays", and all zeros give "No notable plays this match".
    val summary = listOfNotNull(
        if (blunders > 0) "$blunders Blunder${if (blunders == 1) "" else "s"}" else null,
        if (mistakes > 0) "$mistakes Mistake${if (mistakes == 1) "" else "s"}" else null,
        if (greats > 0) "$greats Great Play${if (greats != 1) "s" else ""}" else null
    ).joinToString(" · ").ifEmpty { "No notable plays this match" }

    GameDialog(
        visible = visible,
        title = "How You Played",
        message = summary,
        variant = GameDialogVariant.Info,
        primaryActionLabel = "Close",
        onPrimaryAction = onDismiss,
        onDismissRequest = onDismiss
    ) {
        // The height cap of 340.dp keeps a long history scrolling inside the dialog.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 340.dp),
            verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.sm)
        ) {
            // asReversed shows the list in reverse, so the last entry in gradeHistory sits at the
            // top. Items are keyed by id, and Compose rejects duplicate keys, so each id must be
            // unique within the list.
            items(gradeHistory.asReversed(), key = { it.id }) { play ->
                GradeTraceChip(
                    grade = play.grade,
                    description = play.headline,
                    trace = play.explanation
                )
            }
        }
    }
}

/**
 * Reads nine per-team maps from HandScore with getValue, so every one of them must contain the
 * team or composition throws. A set team gets the Danger panel and a team that made its bid gets
 * Success.
 */
@Composable
private fun RoundResultRow(
    label: String,
    summary: HandScore,
    team: Team,
    modifier: Modifier = Modifier
) {
    val bid = summary.teamBids.getValue(team)
    val tricks = summary.teamTricks.getValue(team)
    val set = summary.setTeams.getValue(team)
    val rawPoints = summary.handPoints.getValue(team)
    val netPoints = summary.netHandPoints.getValue(team)
    val bags = summary.handBags.getValue(team)
    val nilDelta = summary.nilDelta.getValue(team)
    val bagPenalty = summary.bagPenaltyPoints.getValue(team)
    val momentumDelta = summary.momentumDelta.getValue(team)
    GamePanel(
        modifier = modifier,
        variant = if (set) GamePanelVariant.Danger else GamePanelVariant.Success
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.xs)) {
                Text(
                    text = label,
                    style = DordaVexType.labelLarge,
                    color = DordaVexColors.fg1,
                    fontWeight = FontWeight.Black
                )
                Text(
                    text = "Bid $bid · Won $tricks",
                    style = DordaVexType.bodySmall,
                    color = DordaVexColors.fg2
                )
            }
            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.xs)
            ) {
                Text(
                    text = if (set) "Set" else "Made",
                    style = DordaVexType.labelMedium,
                    color = if (set) DordaVexColors.set else DordaVexColors.made,
                    fontWeight = FontWeight.Bold
                )
                // Non-negative net points get a "+", so 0 shows "+0 pts" and -40 shows "-40 pts".
                Text(
                    text = "${if (netPoints >= 0) "+" else ""}$netPoints pts",
                    style = DordaVexType.titleSmall,
                    color = DordaVexColors.fg1,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        // Details are collected in a fixed order and joined with " · ". The bag-progress entry
        // needs a threshold, while the plain overtrick count needs none, so at most one of the two
        // appears.
        val details = buildList {
            if (summary.bagThreshold != null) {
                add(roundBagsDetailLabel(summary, team))
            }
            if (bagPenalty > 0) {
                add("Bag penalty -$bagPenalty")
            }
            if (nilDelta != 0) {
                add("Nil ${if (nilDelta > 0) "+" else ""}$nilDelta")
            }
            if (summary.bagThreshold == null && bags > 0) {
                add("$bags overtrick${if (bags == 1) "" else "s"}")
            }
            // The raw figure appears only when it differs from the net one; raw 62 with net 52
            // adds "Raw +62".
            if (rawPoints != netPoints) {
                add("Raw ${if (rawPoints >= 0) "+" else ""}$rawPoints")
            }
            if (momentumDelta != 0.0) {
                // The momentum value is formatted to one decimal place, so 0.5 gives "Momentum
                // +0.5". A tiny negative such as -0.04 skips the "+" and formats as "-0.0".
                add("Momentum ${if (momentumDelta >= 0.0) "+" else ""}${"%.1f".format(momentumDelta)}")
            }
        }
        if (details.isNotEmpty()) {
            // The line takes the set color when a bag penalty, a negative nil delta or a negative
            // momentum delta is present, and the fixed color literal otherwise.
            Text(
                text = details.joinToString(" · "),
                style = DordaVexType.labelSmall,
                color = if (bagPenalty > 0 || nilDelta < 0 || momentumDelta < 0.0) {
                    DordaVexColors.set
                } else {
                    Color(0xFFBFD6FF)
                }
            )
        }
    }
}

/**
 * With no threshold, the result is just the updated bag count. With threshold 10, start 7, 2 bags
 * gained and end 9, it gives "Bags +2 · 7->9/10", and with nothing gained it gives "Bags 7->7/10".
 */
private fun roundBagsDetailLabel(summary: HandScore, team: Team): String {
    val threshold = summary.bagThreshold ?: return "bags ${summary.updatedBags.getValue(team)}"
    val start = summary.startingBags.getValue(team)
    val gained = summary.handBags.getValue(team)
    val end = summary.updatedBags.getValue(team)
    return if (gained > 0) {
        "Bags +$gained · $start->$end/$threshold"
    } else {
        "Bags $start->$end/$threshold"
    }
}
