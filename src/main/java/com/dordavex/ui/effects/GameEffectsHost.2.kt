package com.dordavex.ui.effects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

// Picks the badge or sound effect for one game effect event and runs it.
@Composable
private fun EffectItem(
    event: GameEffectEvent,
    config: GameEffectConfig,
    soundPlayer: GameSoundPlayer,
    onConsumed: () -> Unit
) {
    // Sound-only events need no badge, so they run in a LaunchedEffect keyed on event.id. The body
    // runs once per id, does not replay on recomposition, and restarts only when a new id arrives.
    when (event) {
        is GameEffectEvent.CutPlayed -> CutBadge(event.id, config, soundPlayer, onConsumed)
        is GameEffectEvent.OvercutPlayed -> OvercutBadge(event.id, config, soundPlayer, onConsumed)
        is GameEffectEvent.HumanTurnStarted -> HumanTurnBadge(event.id, config, soundPlayer, onConsumed)
        // E/W and N/S score deltas are placed at different offsets
        is GameEffectEvent.ScoreDelta -> ScoreDeltaBadge(event.id, event.label, event.delta, event.positive, config, soundPlayer, onConsumed,
            if (event.label == "E/W") -48 else -92)
        is GameEffectEvent.BagWarning -> BagWarningBadge(event.id, event.teamLabel, event.bags, config, soundPlayer, onConsumed)
        is GameEffectEvent.BagPenalty -> BagPenaltyBadge(event.id, event.teamLabel, event.penalty, config, soundPlayer, onConsumed)
        is GameEffectEvent.RoundComplete -> RoundCompleteBadge(event.id, event.madeContract, event.playerTeamDelta, config, soundPlayer, onConsumed)
        is GameEffectEvent.GameOver -> GameOverBadge(event.id, event.playerWon, config, soundPlayer, onConsumed)
        is GameEffectEvent.NilResult -> NilResultBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.CardPlayed -> LaunchedEffect(event.id) {
            // The sound is started before onConsumed, because consuming the event may remove this
            // item and cancel the effect's coroutine.
            soundPlayer.play(GameSound.CardPlace)
            onConsumed()
        }
        is GameEffectEvent.TrickWon -> LaunchedEffect(event.id) {
            // This follows the same once-per-id pattern as CardPlayed: play the sound, then report
            // the event handled.
            soundPlayer.play(GameSound.TrickWin)
            onConsumed()
        }
        is GameEffectEvent.BidLocked -> LaunchedEffect(event.id) {
            soundPlayer.play(GameSound.BidLock)
            onConsumed()
        }
        is GameEffectEvent.HandStarted -> HandStartedBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.DealerPassed -> DealerPassedBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.BidRevealedForSeat -> BidRevealBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.LeadSuitEstablished -> LeadSuitBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.SloughPlayed -> SloughBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.ContractProgressChanged -> ContractProgressBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.NilBroken -> NilBrokenMidHandBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.NilStillAlive -> NilStillAliveBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.BostonAchieved -> BostonBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.CurrentWinnerChanged -> LaunchedEffect(event.id) { onConsumed() }
        is GameEffectEvent.PlayGraded -> PlayGradedBadge(event, config, soundPlayer, onConsumed)
        is GameEffectEvent.BidGraded -> BidGradedBadge(event, config, soundPlayer, onConsumed)
    }
}
