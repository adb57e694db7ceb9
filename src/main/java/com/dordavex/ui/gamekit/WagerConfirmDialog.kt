/*
 * Shows a warning-styled GameDialog with the stake and the potential profit. Confirming calls
 * onConfirm, while Cancel and dismissal both call onCancel.
 */
package com.dordavex.ui.gamekit

import androidx.compose.runtime.Composable

@Composable
fun WagerConfirmDialog(
    visible: Boolean,
    stake: Int,
    potentialProfit: Int,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    GameDialog(
        visible = visible,
        title = "Confirm Wager?",
        message = "Stake $stake points. Win to get the stake back plus up to $potentialProfit profit. " +
            "Losing or quitting mid-match forfeits the stake.",
        variant = GameDialogVariant.Warning,
        primaryActionLabel = "Place Wager",
        onPrimaryAction = onConfirm,
        secondaryActionLabel = "Cancel",
        onSecondaryAction = onCancel,
        onDismissRequest = onCancel,
    )
}
