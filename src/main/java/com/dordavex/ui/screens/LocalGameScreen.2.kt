package com.dordavex.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.dordavex.engine.GamePhase
import com.dordavex.engine.Seat
import com.dordavex.ui.components.GradedCardMoment
import com.dordavex.ui.effects.GameEffectConfig
import com.dordavex.ui.effects.ScreenMomentTrigger
import com.dordavex.ui.effects.durationMsFor
import com.dordavex.ui.effects.resolveScreenMoment

// Small read and write helpers for the Compose state cells used by the local game screen,
// plus the routine that picks and shows a screen moment.

private fun readPreviousTurn(previousTurn: MutableState<Seat>): Seat = previousTurn.value

/**
 * These helpers read or write a cell directly with no checks. Any range, order or pairing rule
 * rests with the caller.
 */
private fun writePreviousTurn(previousTurn: MutableState<Seat>, seat: Seat) {
    previousTurn.value = seat
}

/**
 * intValue reads the Int directly rather than through a boxed value.
 */
private fun readPreviousTrickSize(previousTrickSize: MutableIntState): Int = previousTrickSize.intValue

private fun writePreviousTrickSize(previousTrickSize: MutableIntState, size: Int) {
    previousTrickSize.intValue = size
}

private fun readPreviousPhase(previousPhase: MutableState<GamePhase>): GamePhase = previousPhase.value

private fun writePreviousPhase(previousPhase: MutableState<GamePhase>, phase: GamePhase) {
    previousPhase.value = phase
}

private fun readEffectIdCounter(effectIdCounter: MutableLongState): Long = effectIdCounter.longValue

/**
 * This sets the counter to the given value and does not increment it. The caller supplies the next
 * value.
 */
private fun writeEffectIdCounter(effectIdCounter: MutableLongState, value: Long) {
    effectIdCounter.longValue = value
}

private fun readCutShakeSignal(cutShakeSignal: MutableIntState): Int = cutShakeSignal.intValue

private fun writeCutShakeSignal(cutShakeSignal: MutableIntState, value: Int) {
    cutShakeSignal.intValue = value
}

private fun readBigShakeSignal(bigShakeSignal: MutableIntState): Int = bigShakeSignal.intValue

private fun writeBigShakeSignal(bigShakeSignal: MutableIntState, value: Int) {
    bigShakeSignal.intValue = value
}

private fun readLeadChangeSignal(leadChangeSignal: MutableIntState): Int = leadChangeSignal.intValue

private fun writeLeadChangeSignal(leadChangeSignal: MutableIntState, value: Int) {
    leadChangeSignal.intValue = value
}

private fun readBuzzerBeaterSignal(buzzerBeaterSignal: MutableIntState): Int = buzzerBeaterSignal.intValue

private fun writeBuzzerBeaterSignal(buzzerBeaterSignal: MutableIntState, value: Int) {
    buzzerBeaterSignal.intValue = value
}

private fun readScreenMoment(screenMoment: MutableState<ScreenMomentTrigger?>): ScreenMomentTrigger? = screenMoment.value

private fun writeScreenMoment(screenMoment: MutableState<ScreenMomentTrigger?>, trigger: ScreenMomentTrigger?) {
    screenMoment.value = trigger
}

private fun readScreenMomentIdCounter(screenMomentIdCounter: MutableLongState): Long = screenMomentIdCounter.longValue

private fun writeScreenMomentIdCounter(screenMomentIdCounter: MutableLongState, value: Long) {
    screenMomentIdCounter.longValue = value
}

private fun readGradedCardMoment(gradedCardMoment: MutableState<GradedCardMoment?>): GradedCardMoment? =
    gradedCardMoment.value

private fun writeGradedCardMoment(
    gradedCardMoment: MutableState<GradedCardMoment?>,
    moment: GradedCardMoment?,
) {
    gradedCardMoment.value = moment
}

private fun readBagSafeSignal(bagSafeSignal: MutableIntState): Int = bagSafeSignal.intValue

private fun writeBagSafeSignal(bagSafeSignal: MutableIntState, value: Int) {
    bagSafeSignal.intValue = value
}

private fun readCleanBidSignal(cleanBidSignal: MutableIntState): Int = cleanBidSignal.intValue

private fun writeCleanBidSignal(cleanBidSignal: MutableIntState, value: Int) {
    cleanBidSignal.intValue = value
}

private fun readNilOnWireSignal(nilOnWireSignal: MutableIntState): Int = nilOnWireSignal.intValue

private fun writeNilOnWireSignal(nilOnWireSignal: MutableIntState, value: Int) {
    nilOnWireSignal.intValue = value
}

private fun readNilOnWireSeats(nilOnWireSeats: MutableState<Set<Seat>>): Set<Seat> = nilOnWireSeats.value

private fun writeNilOnWireSeats(nilOnWireSeats: MutableState<Set<Seat>>, set: Set<Seat>) {
    nilOnWireSeats.value = set
}

/**
 * The ...ForEff cells are separate from previousTrickSize, previousTurn and previousPhase, so the
 * two sets can hold different values.
 */
private fun readPrevTrickSizeForEff(prevTrickSizeForEff: MutableIntState): Int = prevTrickSizeForEff.intValue

private fun writePrevTrickSizeForEff(prevTrickSizeForEff: MutableIntState, value: Int) {
    prevTrickSizeForEff.intValue = value
}

private fun readPrevTurnForEff(prevTurnForEff: MutableState<Seat>): Seat = prevTurnForEff.value

private fun writePrevTurnForEff(prevTurnForEff: MutableState<Seat>, seat: Seat) {
    prevTurnForEff.value = seat
}

private fun readPrevPhaseForEff(prevPhaseForEff: MutableState<GamePhase>): GamePhase = prevPhaseForEff.value

private fun writePrevPhaseForEff(prevPhaseForEff: MutableState<GamePhase>, phase: GamePhase) {
    prevPhaseForEff.value = phase
}

private fun readPrevDealerSeat(prevDealerSeat: MutableState<Seat>): Seat = prevDealerSeat.value

private fun writePrevDealerSeat(prevDealerSeat: MutableState<Seat>, seat: Seat) {
    prevDealerSeat.value = seat
}

private fun readBrokenNilSeats(brokenNilSeats: MutableState<Set<Seat>>): Set<Seat> = brokenNilSeats.value

private fun writeBrokenNilSeats(brokenNilSeats: MutableState<Set<Seat>>, set: Set<Seat>) {
    brokenNilSeats.value = set
}

private fun readNilAliveAtOneSeats(nilAliveAtOneSeats: MutableState<Set<Seat>>): Set<Seat> =
    nilAliveAtOneSeats.value

private fun writeNilAliveAtOneSeats(nilAliveAtOneSeats: MutableState<Set<Seat>>, set: Set<Seat>) {
    nilAliveAtOneSeats.value = set
}

private fun readPrevNsTricksForContract(prevNsTricksForContract: MutableIntState): Int =
    prevNsTricksForContract.intValue

private fun writePrevNsTricksForContract(prevNsTricksForContract: MutableIntState, value: Int) {
    prevNsTricksForContract.intValue = value
}

private fun readPrevEwTricksForContract(prevEwTricksForContract: MutableIntState): Int =
    prevEwTricksForContract.intValue

private fun writePrevEwTricksForContract(prevEwTricksForContract: MutableIntState, value: Int) {
    prevEwTricksForContract.intValue = value
}

// Null until a leader has been seen.
private fun readWasNorthSouthLeading(wasNorthSouthLeading: MutableState<Boolean?>): Boolean? =
    wasNorthSouthLeading.value

/**
 * This accepts null, which puts the cell back into the state where no leader has been seen.
 */
private fun writeWasNorthSouthLeading(wasNorthSouthLeading: MutableState<Boolean?>, value: Boolean?) {
    wasNorthSouthLeading.value = value
}

private fun readScreenMomentSettled(screenMomentSettled: MutableState<Boolean>): Boolean =
    screenMomentSettled.value

private fun writeScreenMomentSettled(screenMomentSettled: MutableState<Boolean>, value: Boolean) {
    screenMomentSettled.value = value
}

/**
 * Picks one trigger from the candidates, stores it in screenMoment and returns it. When
 * resolveScreenMoment yields null, nothing is written and null is returned.
 */
private fun showScreenMoment(
    effectConfig: GameEffectConfig,
    onHoldForMoment: (Long) -> Unit,
    screenMoment: MutableState<ScreenMomentTrigger?>,
    buzzerBeaterSignal: MutableIntState,
    candidates: List<ScreenMomentTrigger>,
): ScreenMomentTrigger? {
    // Nothing is written before this check, so a null result leaves the current moment, the
    // buzzer-beater counter and any hold untouched.
    val trigger = candidates.resolveScreenMoment() ?: return null
    writeScreenMoment(screenMoment, trigger)
    // The buzzer-beater counter goes up by one on every such moment, so its value differs each
    // time, even for two buzzer beaters in a row. Int overflow wraps, but the value still changes.
    if (trigger is ScreenMomentTrigger.BuzzerBeater) writeBuzzerBeaterSignal(buzzerBeaterSignal, readBuzzerBeaterSignal(buzzerBeaterSignal) + 1)
    // The hold is requested only when visual effects are on. The moment and the counter are still
    // written when they are off.
    if (effectConfig.visualEffectsEnabled) {
        // The hold length depends on the reduced-motion flag, so it can differ from the
        // full-motion length for the same trigger.
        onHoldForMoment(trigger.durationMsFor(reducedMotion = effectConfig.reducedMotion))
    }
    return trigger
}
