package com.dordavex.ui.gamekit

import androidx.compose.runtime.Composable
import com.dordavex.engine.GamePhase
import com.dordavex.engine.Seat
import com.dordavex.ui.marketplace.AnimationCatalog
import com.dordavex.viewmodel.GameUiState
import com.dordavex.wallet.AnimationSlot

/**
 * Single place for modal dialogs during play.
 */
@Composable
fun GameModalHost(
    ui: GameUiState,
    /** Hand and match result dialogs stay hidden until this is true. */
    screenMomentSettled: Boolean,
    onNextHand: () -> Unit,
    onResume: () -> Unit,
    onContinueTeamBidAnnounce: () -> Unit,
    onConfirmPendingPlay: () -> Unit,
    onCancelPendingPlay: () -> Unit,
    onContinueAfterInterrupt: () -> Unit,
    onReturnToMenu: () -> Unit,
    onVisitMarketplace: () -> Unit = {},
    onRematchRequested: () -> Unit,
    onRematchConfirmed: () -> Unit,
    onRematchCancelled: () -> Unit,
    onReviewPlays: () -> Unit = {},
    onDismissMatchReview: () -> Unit = {}
) {
    // ── Hand results ─────────────────────────────────────────────────────────
    RoundSummaryDialog(
        visible = ui.game.phase == GamePhase.HAND_RESULTS &&
            ui.game.lastHandScore != null &&
            ui.game.winner == null &&
            screenMomentSettled,
        summary = ui.game.lastHandScore,
        handNumber = ui.game.handNumber,
        pointsAwarded = ui.lastRoundPointsAwarded,
        onContinue = onNextHand
    )

    // ── Paused — wager awareness ─────────────────────────────────────────────
    PauseGameDialog(
        visible = ui.game.phase == GamePhase.PAUSED,
        activeWagerAmount = ui.activeWagerAmount,
        onResume = onResume,
        onReturnToMenu = onReturnToMenu
    )

    // ── Team bid announcements ────────────────────────────────────────────────
    TeamBidAnnouncedDialog(
        visible = ui.game.phase == GamePhase.TEAM_BID_ANNOUNCE,
        summary = teamBidSummary(ui.game.bids, Seat.SOUTH),
        onContinue = onContinueTeamBidAnnounce
    )

    // ── Play confirmation ─────────────────────────────────────────────────────
    ConfirmPlayDialog(
        visible = ui.game.phase == GamePhase.CONFIRM_PLAY && ui.game.pendingCard != null,
        card = ui.game.pendingCard,
        onConfirm = onConfirmPendingPlay,
        onCancel = onCancelPendingPlay
    )

    // ── Rules interrupt ───────────────────────────────────────────────────────
    RulesInterruptDialog(
        visible = ui.game.phase == GamePhase.RULES_INTERRUPT,
        message = ui.game.interruptMessage,
        onContinue = onContinueAfterInterrupt
    )

    // ── Match results / game over ─────────────────────────────────────────────
    GameOverDialog(
        visible = (ui.game.phase == GamePhase.MATCH_RESULTS || ui.game.phase == GamePhase.GAME_OVER) &&
            screenMomentSettled,
        winner = ui.game.winner,
        teamScores = ui.game.teamScores,
        teamBags = ui.game.teamBags,
        targetScore = ui.game.settings.targetScore,
        showRematchConfirm = ui.showRematchConfirm,
        onRematchRequested = onRematchRequested,
        onRematchConfirmed = onRematchConfirmed,
        onRematchCancelled = onRematchCancelled,
        onMainMenu = onReturnToMenu,
        pointsAwarded = ui.lastPointsAwarded,
        roundPointsAwarded = ui.lastRoundPointsAwarded,
        wagerResult = ui.lastWagerResult,
        onVisitMarketplace = onVisitMarketplace,
        victoryTint = AnimationCatalog.byId(ui.wallet.equippedAnimationSkins[AnimationSlot.VICTORY_CELEBRATION])?.dialogTint,
        gradeHistory = ui.gradeHistory,
        onReviewPlays = onReviewPlays
    )

    // Unlike the hand and match result dialogs above, this one is gated only by
    // ui.showMatchReview. It ignores both phase and screenMomentSettled, so it can be open at the
    // same time as GameOverDialog. It reads the same ui.gradeHistory that GameOverDialog receives
    // as gradeHistory, so both dialogs show the same grades. Opening it is left to the caller
    // through onReviewPlays, and closing it through onDismissMatchReview.
    MatchReviewDialog(
        visible = ui.showMatchReview,
        gradeHistory = ui.gradeHistory,
        onDismiss = onDismissMatchReview
    )
}
