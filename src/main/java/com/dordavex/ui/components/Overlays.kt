/*
 * Draws the two score overlays: a bottom sheet after each hand and a full-screen match-over modal.
 * HandSummarySheet reads one HandScore, gives each team's slice to TeamResultCard and the running
 * totals to TotalPill. MatchResultsModal takes the final score and bag maps, derives one shared
 * bar scale and passes it to both ScoreColumn calls. Neither composable keeps state: the rematch
 * dialog's visibility comes in as showRematchConfirm, and every button only fires a caller lambda,
 * so the caller must flip that flag for the dialog to appear or close.
 */
package com.dordavex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dordavex.engine.HandScore
import com.dordavex.engine.Team
import com.dordavex.ui.gamekit.DordaVexSpacing
import com.dordavex.ui.theme.Gold400

/**
 * Palette shared by both overlays; DividerColor also serves as the progress bar track and the
 * modal outline.
 */
private val ModalBg      = Color(0xF2101828)
private val TextPrimary  = Color(0xFFEDF2FF)
private val TextSecondary = Color(0xFFB0C4E8)
private val ColorMade    = Color(0xFF7DE89D)
private val ColorSet     = Color(0xFFE87D7D)
private val DividerColor = Color(0x33FFFFFF)

// ---------------------------------------------------------------------------
// HandSummarySheet
// ---------------------------------------------------------------------------

/**
 * Per-hand result screen shown between hands.
 * - Boston bonus shown when present
 * - "Next Hand" button has 68 dp minimum height
 *
 * @param summary       The just-finished hand's [HandScore].
 * @param handNumber    1-based hand number.
 * @param onNextHand    Called when "Next Hand" is pressed.
 */
@Composable
fun HandSummarySheet(
    summary: HandScore,
    handNumber: Int,
    onNextHand: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the top corners are rounded, so the sheet sits flush against the bottom edge. Padding
    // comes after background, so the fill reaches the edges and only the content is inset.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = ModalBg,
                shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
            )
            .padding(horizontal = 20.dp, vertical = 16.dp),
    ) {
        // spacedBy puts a fixed 14 dp gap between every child, including the space around each
        // divider.
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {

            Text(
                text = "Hand $handNumber Results",
                color = TextPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )

            HorizontalDivider(color = DividerColor)

            // Two team cards side by side
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Each card has weight(1f), so the two split the row's width evenly after the 12
                // dp gap, whatever the length of their text.
                TeamResultCard(
                    label = "N/S",
                    summary = summary,
                    team = Team.NORTH_SOUTH,
                    modifier = Modifier.weight(1f),
                )
                TeamResultCard(
                    label = "E/W",
                    summary = summary,
                    team = Team.EAST_WEST,
                    modifier = Modifier.weight(1f),
                )
            }

            HorizontalDivider(color = DividerColor)

            // Running totals
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // updatedScores holds the totals after this hand is applied; getValue throws if a
                // team's entry is missing.
                TotalPill(
                    label = "N/S Total",
                    score = summary.updatedScores.getValue(Team.NORTH_SOUTH),
                )
                TotalPill(
                    label = "E/W Total",
                    score = summary.updatedScores.getValue(Team.EAST_WEST),
                )
            }

            // Next hand button — 68 dp min height
            Button(
                onClick = onNextHand,
                modifier = Modifier
                    .fillMaxWidth()
                    .sizeIn(minHeight = 68.dp),
            ) {
                Text("Next Hand →")
            }
        }
    }
}

/**
 * Renders one team's part of a HandScore: bid and tricks won, a set or made badge, the signed hand
 * points with any bags, and a Boston line only when that bonus is positive.
 */
@Composable
private fun TeamResultCard(
    label: String,
    summary: HandScore,
    team: Team,
    modifier: Modifier = Modifier,
) {
    // Every read uses getValue, so each map in HandScore must hold an entry for this team or
    // composition throws NoSuchElementException. MatchResultsModal instead falls back to 0.
    val bid        = summary.teamBids.getValue(team)
    val tricks     = summary.teamTricks.getValue(team)
    val setThem    = summary.setTeams.getValue(team)
    val pointDelta = summary.handPoints.getValue(team).toInt()
    val bags       = summary.handBags.getValue(team)
    val bostonBonus = summary.bostonBonus.getValue(team)

    Column(
        modifier = modifier
            .background(
                color = Color(0x1AFFFFFF),
                shape = RoundedCornerShape(12.dp),
            )
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = label,
            color = TextSecondary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )

        Text(
            text = "Bid $bid · Won $tricks",
            color = TextPrimary,
            style = MaterialTheme.typography.bodyMedium,
        )

        // Outcome chip — SET badge vs Made badge
        Text(
            text = if (setThem) "✗  Set" else "✓  Made",
            color = if (setThem) ColorSet else ColorMade,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelMedium,
        )

        // Points + bags
        val sign = if (pointDelta >= 0) "+" else ""
        // A negative delta already carries its minus from string conversion, so only zero and
        // positive values get the explicit plus: -50 gives "-50 pts" and 0 gives "+0 pts". Bags
        // add a suffix only when positive and take the plural above one: 1 gives "  (1 bag)" and 3
        // gives "  (3 bags)".
        val bagsText = if (bags > 0) "  (${bags} bag${if (bags > 1) "s" else ""})" else ""
        Text(
            text = "${sign}$pointDelta pts$bagsText",
            color = TextSecondary,
            style = MaterialTheme.typography.bodySmall,
        )

        // Boston bonus
        if (bostonBonus > 0) {
            // Drawn only for a positive bonus; with zero the card is one line shorter than the
            // other team's card.
            Text(
                text = "Boston +$bostonBonus",
                color = Gold400,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * Stacks a small label over the bold score, centred; the Int is printed as is, so a negative total
 * keeps its minus sign.
 */
@Composable
private fun TotalPill(label: String, score: Int) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = label,
            color = TextSecondary,
            style = MaterialTheme.typography.labelSmall,
        )
        Text(
            text = "$score",
            color = TextPrimary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

// ---------------------------------------------------------------------------
// MatchResultsModal
// ---------------------------------------------------------------------------

/**
 * Full-screen match-over modal.
 *
 * Displayed as a centred card over a full-screen scrim. The modal shows both
 * team score bars normalised to the larger of the two scores and [targetScore].
 *
 * - Normalised progress bars
 * - Winner team name highlighted in gold
 *
 * @param winner              The winning [Team], or null when there is none.
 * @param teamScores          Final team scores map.
 * @param teamBags            Final team bag counts map.
 * @param targetScore         Match target score (used to normalise bar widths).
 * @param showRematchConfirm  Whether the rematch confirmation dialog is visible.
 * @param onRematchRequested  Called first: opens confirmation dialog.
 * @param onRematchConfirmed  Called when the rematch is confirmed.
 * @param onRematchCancelled  Called on cancel or dismiss of the confirmation dialog.
 * @param onMainMenu          Called when the main menu is chosen.
 */
@Composable
fun MatchResultsModal(
    winner: Team?,
    teamScores: Map<Team, Int>,
    teamBags: Map<Team, Int>,
    targetScore: Int,
    showRematchConfirm: Boolean,
    onRematchRequested: () -> Unit,
    onRematchConfirmed: () -> Unit,
    onRematchCancelled: () -> Unit,
    onMainMenu: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A missing map entry defaults to 0 rather than throwing, so a partial map still renders.
    val nsScore = teamScores[Team.NORTH_SOUTH] ?: 0
    val ewScore = teamScores[Team.EAST_WEST] ?: 0
    val nsBags  = teamBags[Team.NORTH_SOUTH] ?: 0
    // The shared scale below is the largest of both scores and targetScore. A winner past the
    // target fills its bar, and the other bar shows its share: scores 540 and 380 with target 500
    // scale to 540, giving fills of 1.0 and about 0.70. The floor of 1 keeps the division in
    // ScoreColumn defined when every value is zero or negative.
    val ewBags  = teamBags[Team.EAST_WEST] ?: 0
    // Normalise bars to the higher of: both actual scores, or the target (whichever is larger)
    val maxDisplay = maxOf(nsScore, ewScore, targetScore).toFloat().coerceAtLeast(1f)

    // Full-screen scrim
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xCC000000)),
        contentAlignment = Alignment.Center,
    ) {
        // The card takes 88% of the scrim's width and is centred by the Box's contentAlignment.
        // Border and background use the same 20 dp shape, so the outline follows the rounded
        // corners.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.88f)
                .background(
                    color = ModalBg,
                    shape = RoundedCornerShape(20.dp),
                )
                .border(
                    width = 1.dp,
                    color = DividerColor,
                    shape = RoundedCornerShape(20.dp),
                )
                .padding(horizontal = 24.dp, vertical = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Title
            Text(
                text = "MATCH COMPLETE",
                color = Gold400,
                fontWeight = FontWeight.Black,
                letterSpacing = 3.sp,
                style = MaterialTheme.typography.labelLarge,
            )

            // Winner announcement
            Text(
                text = when (winner) {
                    // A when expression without else must be exhaustive, so it covers every Team
                    // value plus null; adding a Team value requires a new branch here.
                    Team.NORTH_SOUTH -> "North / South Win!"
                    Team.EAST_WEST   -> "East / West Win!"
                    null             -> "Match Over"
                },
                color = Gold400,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.displaySmall,
            )

            HorizontalDivider(color = DividerColor)

            // Score columns side by side
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Both columns get the same maxDisplay, so their bar lengths can be compared.
                // isWinner is false for both when winner is null.
                ScoreColumn(
                    label = "N/S",
                    score = nsScore,
                    bags = nsBags,
                    maxDisplay = maxDisplay,
                    isWinner = winner == Team.NORTH_SOUTH,
                    modifier = Modifier.weight(1f),
                )
                ScoreColumn(
                    label = "E/W",
                    score = ewScore,
                    bags = ewBags,
                    maxDisplay = maxDisplay,
                    isWinner = winner == Team.EAST_WEST,
                    modifier = Modifier.weight(1f),
                )
            }

            HorizontalDivider(color = DividerColor)

            // Action buttons
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Rematch does not start a match; it only asks the caller to show the confirmation
                // dialog below.
                Button(
                    onClick = onRematchRequested,
                    modifier = Modifier
                        .weight(1f)
                        .sizeIn(minHeight = 52.dp),
                    shape = RoundedCornerShape(12.dp),
                ) { Text("Rematch") }

                Button(
                    onClick = onMainMenu,
                    modifier = Modifier
                        .weight(1f)
                        .sizeIn(minHeight = 52.dp),
                    shape = RoundedCornerShape(12.dp),
                ) { Text("Main Menu") }
            }
        }

        // Rematch confirmation dialog
        if (showRematchConfirm) {
            // AlertDialog opens in its own window above the scrim. A back press or outside tap
            // calls onDismissRequest, which goes to the same onRematchCancelled as the Cancel
            // button, so the caller must clear showRematchConfirm in both cases.
            AlertDialog(
                onDismissRequest = onRematchCancelled,
                confirmButton = {
                    Button(onClick = onRematchConfirmed) { Text("Start New Match") }
                },
                dismissButton = {
                    TextButton(onClick = onRematchCancelled) { Text("Cancel") }
                },
                title = { Text("Rematch?") },
                text = { Text("Start a new match with fresh scores?") },
            )
        }
    }
}

/**
 * Draws one team's final score, a bar filled to score / maxDisplay and a bag count. The winner
 * variant adds a gold border and turns the label, score and bar gold.
 */
@Composable
private fun ScoreColumn(
    label: String,
    score: Int,
    bags: Int,
    maxDisplay: Float,
    isWinner: Boolean,
    modifier: Modifier = Modifier,
) {
    // Clamped to 0..1, so a negative score shows an empty bar and a score above maxDisplay cannot
    // overrun the track. For example, 380 / 540 gives about 0.70. maxDisplay must be positive,
    // which the caller's floor of 1 ensures.
    val fillFraction = (score / maxDisplay).coerceIn(0f, 1f)
    val barColor = if (isWinner) Gold400 else TextSecondary
    val labelColor = if (isWinner) Gold400 else TextSecondary

    // then() adds the gold border only for the winner. Padding comes last, so the content sits
    // inside both the border and the fill.
    Column(
        modifier = modifier
            .then(
                if (isWinner) Modifier.border(1.5.dp, Gold400, RoundedCornerShape(12.dp))
                else Modifier
            )
            .background(
                color = Color(0x1AFFFFFF),
                shape = RoundedCornerShape(12.dp),
            )
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(DordaVexSpacing.md),
    ) {
        Text(
            text = label,
            color = labelColor,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )
        Text(
            text = "$score",
            color = if (isWinner) Gold400 else TextPrimary,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.headlineMedium,
        )

        // Score progress bar
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(DividerColor),
        ) {
            // The fill's width is a fraction of the track's width. Its square ends are rounded by
            // the clip on the enclosing track.
            Box(
                modifier = Modifier
                    .fillMaxWidth(fillFraction)
                    .height(6.dp)
                    .background(barColor),
            )
        }

        // Zero bags hide the line entirely; any shown count other than one takes the plural, so 2
        // gives "2 bags".
        if (bags > 0) {
            Text(
                text = "$bags bag${if (bags != 1) "s" else ""}",
                color = TextSecondary.copy(alpha = 0.7f),
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
